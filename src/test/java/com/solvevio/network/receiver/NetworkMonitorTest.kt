package com.solvevio.network.receiver

import com.dorririo.matuan.AppTestRunner
import android.app.ContextProvider
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(AppTestRunner::class)
class NetworkMonitorTest {

    private val app = RuntimeEnvironment.getApplication()
    private val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before
    fun setUp() {
        ContextProvider.setValue(app)
        NetworkMonitor.listeners.clear()
        NetworkMonitor.registered = false
    }

    @After
    fun tearDown() {
        NetworkMonitor.listeners.clear()
    }

    private fun network(type: Int, subtype: Int, state: NetworkInfo.DetailedState): NetworkInfo =
        ShadowNetworkInfo.newInstance(state, type, subtype, true, state == NetworkInfo.DetailedState.CONNECTED)

    @Test
    fun connectivityBroadcastUpdatesStateAndTellsListeners() {
        NetworkMonitor.register(app)
        val heard = ArrayList<Int>()
        NetworkMonitor.addListener { heard.add(it) }

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.DetailedState.CONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(setOf(1), heard.toSet())
        assertTrue(NetworkMonitor.isConnected())
        assertEquals(1, NetworkMonitor.getCurrentNetworkType())
    }

    @Test
    fun mobileSubtypesMapToTheirClass() {
        val m = ConnectivityManager.TYPE_MOBILE
        val c = NetworkInfo.DetailedState.CONNECTED
        assertEquals(4, NetworkMonitor.getNetworkType(network(m, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, c)))
        assertEquals(2, NetworkMonitor.getNetworkType(network(m, android.telephony.TelephonyManager.NETWORK_TYPE_EDGE, c)))
        assertEquals(0, NetworkMonitor.getNetworkType(network(m, android.telephony.TelephonyManager.NETWORK_TYPE_NR, c)))
        assertEquals(0, NetworkMonitor.getNetworkType(null))
    }

    @Test
    fun noActiveNetworkLeavesItDisconnected() {
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).clearAllNetworks()
        NetworkMonitor.updateNetworkState()

        assertFalse(NetworkMonitor.isConnected())
        assertEquals(0, NetworkMonitor.networkType)
    }
}
