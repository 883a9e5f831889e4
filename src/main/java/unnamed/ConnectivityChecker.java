/*
 * Treats the network condition as met when the current connection type is Wi-Fi, or at any time
 * once forceOnline is set.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

public final class ConnectivityChecker extends NetworkCondition {
    public boolean forceOnline = false;
    public Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
        this.forceOnline = false;
    }

    @Override
    public final boolean isSatisfied() {
        return NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI || forceOnline;
    }
}
