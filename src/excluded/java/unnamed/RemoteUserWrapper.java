/*
 * Picks a platform-backed or legacy implementation by SDK level and delegates equality and hashing
 * to it, so two wrappers are equal exactly when their implementations are.
 */
package unnamed;

import android.media.session.MediaSessionManager;
import android.os.Build;

/**
 * Compat wrapper for {@link MediaSessionManager.RemoteUserInfo}
 */
public final class RemoteUserWrapper {
    public RemoteUserInfoDelegate impl;

    public RemoteUserWrapper(String packageName, int pid, int uid) {
        // API 28 and up uses the platform class; older releases use the legacy one.
        if (Build.VERSION.SDK_INT >= 28) {
            impl = new PlatformRemoteUserInfo(packageName, pid, uid);
        } else {
            impl = new LegacyRemoteUserInfo(packageName, pid, uid);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteUserWrapper)) {
            return false;
        }
        return impl.equals(((RemoteUserWrapper) obj).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    public RemoteUserWrapper(MediaSessionManager.RemoteUserInfo userInfo) {
        // Skips the SDK check, since a platform RemoteUserInfo is already in hand.
        impl = new PlatformRemoteUserInfo(userInfo);
    }
}
