package unnamed;

/**
 * A service that rewrites a video address before it is played (mode 0) or preloaded (mode 1);
 * see AppUtils.getService.
 */
public interface UrlHandler {
    String convert(String url, int mode);
}
