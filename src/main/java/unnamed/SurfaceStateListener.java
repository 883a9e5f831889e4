package unnamed;

/**
 * The listener a render view keeps on its surface's state; RenderHolder implementations are built
 * with it.
 */
public interface SurfaceStateListener {
}
