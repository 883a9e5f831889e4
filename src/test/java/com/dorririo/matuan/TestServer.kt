package com.dorririo.matuan

import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.stub.server.StubApiServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import android.os.Looper
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AccountHolder

/**
 * The stand-in API server for tests that reach the app's server, one for the whole test run (the
 * app keeps its session in static state across tests), and the app's startup modules run as once
 * the privacy prompt is accepted. Each test works on data it creates itself.
 */
object TestServer {
    private val server by lazy { StubApiServer.start(0) }

    /** The running server, which the app's server setting names (AppTestRunner calls this before the app starts). */
    fun host(): StubApiServer = server.also {
        System.setProperty("network.api.host", it.baseUrl())
        System.setProperty("network.file.host", it.baseUrl())
        System.setProperty("network.socket.host", "127.0.0.1:" + it.socket().port())
    }

    fun start(): StubApiServer {
        val running = host()
        App.initialize(RuntimeEnvironment.getApplication())
        awaitStartSession()
        return running
    }

    private val sessionFields = listOf("guestLoginJob", "refreshJob").map { AuthManager::class.java.getDeclaredField(it).apply { isAccessible = true } }
    private fun sessionJobs() = sessionFields.mapNotNull { it.get(AuthManager) as Job? }

    /** The session work that the app's start launched (guest login or token refresh) ends before a test signs in. */
    private fun awaitStartSession() {
        for (i in 0 until 100) {
            if (sessionJobs().all { it.isCompleted }) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * After each test (AppTestRunner): the host drops the test's pending main-looper work, so a
     * session job still running then would never end, and AuthManager queues later guest logins
     * behind it. It is given a moment to end, else dropped.
     */
    fun endSessionWork() {
        awaitStartSession()
        sessionFields.forEach { field -> (field.get(AuthManager) as Job?)?.takeIf { !it.isCompleted }?.let { it.cancel(); field.set(AuthManager, null) } }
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
