/*
 * Describes a network request for a subclass to fill in. The URL, parameters and headers are
 * required, while the content type and body default to none. Both timeouts start at 20 seconds, in
 * milliseconds, and the proxy starts as none.
 */
package unnamed;

import android.text.TextUtils;

import java.net.Proxy;
import java.util.Map;

public abstract class BaseRequest {
    public int connectTimeout = 20 * 1000;
    public int readTimeout = 20 * 1000;
    public Proxy proxy = null;

    public final void setConnectTimeout(int timeoutMillis) {
        this.connectTimeout = timeoutMillis;
    }

    public final void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public final void setReadTimeout(int timeoutMillis) {
        this.readTimeout = timeoutMillis;
    }

    /**
     * True only when a subclass returns a non-empty content type, whatever getBody returns.
     */
    public final boolean hasBody() {
        return !TextUtils.isEmpty(getContentType());
    }

    public abstract String getUrl();

    public String getContentType() {
        return "";
    }

    public abstract Map<String, String> getParams();

    public abstract Map<String, String> getHeaders();

    public byte[] getBody() {
        return null;
    }
}
