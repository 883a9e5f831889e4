/*
 * Holds one process-wide configuration in a volatile static field and reads it through static
 * methods. init must run before getConfig or prefetch, which throw IllegalStateException
 * otherwise, and a later init replaces the instance.
 */
package unnamed;

import android.net.Uri;

public final class BigImageViewerHolder {

    public static volatile BigImageViewerHolder instance;
    public final BigImageConfig config;

    public BigImageViewerHolder(BigImageConfig config) {
        this.config = config;
    }

    public static BigImageConfig getConfig() {
        if (instance == null) {
            throw new IllegalStateException(
                    "You must initialize BigImageViewer before use it!");
        }
        return instance.config;
    }

    public static void init(BigImageConfig config) {
        instance = new BigImageViewerHolder(config);
    }

    /**
     * Pre-fetches the given images.
     *
     * @param uris image's uri
     */
    public static void prefetch(Uri... uris) {
        if (uris == null) {
            return;
        }
        // Reached only after the null check, so a null array returns before init is required.
        BigImageConfig config = BigImageViewerHolder.getConfig();
        for (Uri uri : uris) {
            config.prefetch(uri);
        }
    }
}
