/*
 * Throttles remote config refreshes and passes their results to weakly held observers. init
 * registers a network listener and starts a first refresh. Each later connectivity change
 * refreshes again only once five minutes have passed since the last request. refreshConfig itself
 * ignores calls made within ten seconds of the previous request. RefreshCallback resets that
 * timestamp on error, so the next call can retry at once.
 */
package unnamed

import android.app.Application
import com.solvevio.network.receiver.NetworkMonitor
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import java.lang.ref.WeakReference

object NetworkRefresher {

    @Retention(AnnotationRetention.RUNTIME)
    annotation class NetworkType {
        companion object NetworkTypeValues {
            const val wifi = 1
            const val mobile = 4
        }
    }

    private var lastRequestTime: Long = 0L
    private const val retryIntervalMillis = 10 * 1000L
    private const val refreshIntervalMillis = 5 * 60 * 1000L

    private val networkListener = object : NetworkMonitor.NetworkChangeListener {

        override fun onNetworkChanged(networkType: Int) {
            // A type of 0 counts as no connection, so nothing is refreshed or notified.
            if (networkType != 0) {
                val now = System.currentTimeMillis()
                if (now - lastRequestTime >= refreshIntervalMillis) {
                    refreshConfig(NetworkType.NetworkTypeValues.mobile)
                }
                NetworkSdk.getInstance().notifyChange((NetworkSdk.changeEvent))
            }
        }
    }

    fun init(application: Application, debug: Boolean) {
        AppState.prepare()
        AppInitializer.init(application, debug)

        NetworkMonitor.register(application)
        NetworkMonitor.addListener(networkListener)
        refreshConfig(NetworkType.NetworkTypeValues.wifi)
    }

    fun refreshConfig(@NetworkType networkType: Int) {
        // Example: a request at t=0 blocks calls until after t=10000 ms; the check is strict, so a
        // call at exactly 10 s is still skipped.
        if (System.currentTimeMillis() - lastRequestTime > retryIntervalMillis) {
            lastRequestTime = System.currentTimeMillis()

            MamaConfig.init(RefreshCallback())
        }
    }

    /**
     * Created on the first addObserver call; weak references let observers be collected, and
     * cleared entries are skipped when notifying.
     */
    private var observers: ArrayList<WeakReference<NetworkObserver>>? = null

    fun addObserver(observer: NetworkObserver) {
        if (observers == null) {
            observers = ArrayList()
        }
        observers?.add(WeakReference(observer))
    }

    class RefreshCallback : RequestCallback {

        override fun onError(e: Throwable) {
            lastRequestTime = 0L

            observers?.forEach {
                it.get()?.onFailure()
            }
        }

        override fun onComplete(success: Boolean) {
            observers?.forEach {
                if (success) it.get()?.onSuccess() else it.get()?.onFailure()
            }
        }
    }

}
