package unnamed;

/**
 * A handle on a video render surface, handed to SurfaceCallback; it declares no members of its
 * own.
 */
public interface RenderHolder {
}
