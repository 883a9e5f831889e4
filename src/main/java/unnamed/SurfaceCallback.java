package unnamed;

/**
 * Told when a render view's surface becomes available, changes size or is destroyed.
 */
public interface SurfaceCallback {
    void onSurfaceAvailable(RenderHolder holder, int width, int height);

    void onSurfaceSizeChanged(RenderHolder holder, int format, int width, int height);

    void onSurfaceDestroyed(RenderHolder holder);
}
