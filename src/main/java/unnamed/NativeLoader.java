package unnamed;

/**
 * A service that loads a native library in the app's own way; see AppUtils.getService.
 */
public interface NativeLoader {
    void loadLibrary(String name);
}
