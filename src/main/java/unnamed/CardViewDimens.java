/*
 * Holds integer resource ids for card view dimensions, with the inset shadow id assigned in a
 * static block.
 */
package unnamed;

public final class CardViewDimens {
    public static final int cardview_compat_inset_shadow;
    public static final int cardview_default_elevation = 2131165288;
    public static final int cardview_default_radius = 2131165289;

    static {
        cardview_compat_inset_shadow = 2131165287;
    }
}
