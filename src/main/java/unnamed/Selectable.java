package unnamed;

/** A list entry that can be picked by its name (regions of the sign-in screen). */
public interface Selectable {
    String getName();
}
