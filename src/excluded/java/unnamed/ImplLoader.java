package unnamed;

/** Loads the implementations of {@link PlatformImpl}. */
public final class ImplLoader {

    /**
     * Loaded once at class initialization. If loading fails, it stays null for the life of the
     * process.
     */
    public static final PlatformImpl reflectiveInstance = loadReflectiveInstance();
    public static final PlatformImpl fallbackInstance = new FallbackImpl();

    /**
     * Returns the reflectively loaded instance, or {@code null} if it could not be loaded.
     */
    public static PlatformImpl getReflectiveInstance() {
        return reflectiveInstance;
    }

    /**
     * Returns the instance that can be used if the reflective instance is not available.
     */
    public static PlatformImpl getFallbackInstance() {
        return fallbackInstance;
    }

    /**
     * Loads a {@link PlatformImpl} instance by class name, and returns {@code null} if loading
     * failed.
     */
    public static PlatformImpl loadReflectiveInstance() {
        try {
            // Any exception while finding or constructing the class gives null, so callers must
            // check for null and use the fallback.
            return (PlatformImpl) Class.forName("yv1").getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

}
