package com.dorririo.matuan

import com.dorririo.matuan.stub.server.StubApiServer
import org.robolectric.RuntimeEnvironment

/**
 * The stand-in API server for tests that reach the app's server, one for the whole test run (the
 * app keeps its session in static state across tests), and the app's startup modules run as once
 * the privacy prompt is accepted. Each test works on data it creates itself.
 */
object TestServer {
    private val server by lazy {
        StubApiServer.start(0).also { System.setProperty("network.api.host", it.baseUrl()) }
    }

    fun start(): StubApiServer {
        val running = server
        System.setProperty("network.api.host", running.baseUrl())
        App.initialize(RuntimeEnvironment.getApplication())
        return running
    }
}
