package unnamed

import android.app.Application

/**
 * Sets up the network layer for this process, before NetworkRefresher starts watching the network.
 */
object AppInitializer {

    fun init(application: Application, debug: Boolean) {
        NetworkSdk.getInstance().init(application, debug)
    }
}
