package com.dorririo.matuan

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.stub.server.StubApiServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import unnamed.AccountHolder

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

    /** The app's phone login against the stand-in, which issues the SMS code: the member of that phone. */
    fun phoneLogin(phone: String): Member = runBlocking {
        val repository = XCAuthRepository()
        repository.sendLoginSMSCode(JSONObject().put("phone", phone).put("device_info", AuthManager.getDeviceInfo()))
        val auth = repository.phoneLogin(JSONObject().put("phone", phone).put("code", server.state().issuedCode(phone))
            .put("login_type", 1).put("device_info", AuthManager.getDeviceInfo()))!!
        AuthManager.updateAuth(LoginType.Phone, auth)
        AccountHolder.getMember()!!
    }
}
