package unnamed

import android.app.Application

/**
 * The network layer's process state: set up once by AppInitializer, then told of each change of
 * the device's network, which it logs together with how many changes it has seen.
 */
class NetworkSdk private constructor() {

    var application: Application? = null
        private set

    var isDebug = false
        private set

    var changeCount = 0
        private set

    fun init(application: Application, debug: Boolean) {
        this.application = application
        this.isDebug = debug
    }

    fun notifyChange(event: Int) {
        changeCount++
        Logger.i("NetworkSdk", "network change event:$event count:$changeCount")
    }

    companion object {
        /** The event of a change of the device's network. */
        const val changeEvent = 1

        private val instance = NetworkSdk()

        fun getInstance(): NetworkSdk = instance
    }
}
