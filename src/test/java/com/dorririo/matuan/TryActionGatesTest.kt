package com.dorririo.matuan

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.enter.AudioVerifyActivity
import com.dorririo.matuan.ui.enter.EnterNameActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.ActionResult
import java.io.IOException

@RunWith(AppTestRunner::class)
class TryActionGatesTest {

    init {
        TestServer.start()
        // The startup guest login ends first, so that it cannot replace a session a test sets.
        repeat(200) { if (AuthManager.loadAuth() == null) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
    }
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var ran = 0

    /** The screen the gate opened, answered with [code]. */
    private fun answer(screen: Class<*>, code: Int) {
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        shadowOf(host).receiveResult(started.intent, code, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loginGateOpensTheSignInSheetAndRunsOnlyAfterOk() {
        runBlocking { AuthManager.updateAuth(LoginType.Guest, XCAuthRepository().guestLogin()!!) }

        host.tryActionWithLogin("detail", "like") { ran++ }
        val started = shadowOf(host).peekNextStartedActivity()
        assertEquals("like", started.getStringExtra("source"))
        answer(LoginActivity::class.java, Activity.RESULT_OK)
        assertEquals(1, ran)

        host.tryActionWithLogin("detail", "like") { ran++ }
        answer(LoginActivity::class.java, Activity.RESULT_CANCELED)
        assertEquals(1, ran)
    }

    @Test
    fun signedInRunsAtOnceAndANewMemberCompletesTheProfileFirst() {
        runBlocking {
            val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", "gate" + System.nanoTime()))
            AuthManager.updateAuth(LoginType.WeChat, auth!!)
        }
        host.tryActionWithLogin("detail", "like") { ran++ }
        assertEquals(1, ran)

        host.tryActionWithProfileMember { ran++ }
        assertEquals(1, ran)
        answer(ProfileActivityNew::class.java, Activity.RESULT_OK)
        assertEquals(2, ran)
    }

    @Test
    fun onboardingStepGatesOpenTheirScreen() {
        host.tryActionWithSetName { ran++ }
        answer(EnterNameActivity::class.java, Activity.RESULT_OK)
        host.tryActionWithVerify { ran++ }
        answer(AudioVerifyActivity::class.java, Activity.RESULT_CANCELED)
        assertEquals(1, ran)
    }

    @Test
    fun verifyErrorHandlerShowsTheErrorAndClosesItsScreen() {
        TryActionWithVerifyErrorHandler(host).invoke(ActionResult(Activity.RESULT_CANCELED, null, IOException("录音失败")))
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast())
        assertEquals(true, host.isFinishing)
    }
}
