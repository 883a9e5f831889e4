package com.dorririo.matuan.ui.enter

import android.Manifest
import android.app.Activity
import android.app.ContextProvider
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(AppTestRunner::class)
class AudioVerifyTest {

    private fun press(view: View, action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    private fun hold(view: View, millis: Long) {
        press(view, MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        press(view, MotionEvent.ACTION_UP)
    }

    /** Before sign-in (a guest session), as EnterFragment runs it when audio_verify_mode is 1. */
    @Test
    fun aShortPressIsNotSentAFailingRecordingIsRefusedAndAHeldOneIsAccepted() {
        val server = TestServer.start()
        runBlocking { AuthManager.updateAuth(LoginType.Guest, XCAuthRepository().guestLogin()!!) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = Robolectric.buildActivity(AudioVerifyActivity::class.java).setup().get()
        val button = screen.findViewById<View>(R.id.image_start)
        assertTrue(button.isShown && button.width > 0 && (button as ImageView).drawable != null)

        hold(button, 300)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.short_toast).visibility)
        assertEquals(null, ShadowDialog.getLatestDialog())

        val positive = { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_positive) }
        val result = {
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                if (ShadowDialog.getLatestDialog()?.isShowing == true && positive()?.visibility == View.VISIBLE) break
                Thread.sleep(50)
            }
            ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.update_title).text.toString()
        }
        server.state().failVoiceChecks(true)
        try {
            hold(button, 2000)
            assertEquals("验证未通过", result())
        } finally {
            server.state().failVoiceChecks(false)
        }
        positive()!!.performClick()
        assertFalse(screen.isFinishing)

        hold(button, 2000)
        assertEquals("验证通过", result())
        positive()!!.performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    /** A press too short to send, then a recording: the second one holds the voice, not silence. */
    @Test
    fun aRecordingAfterATooShortPressHoldsAudio() {
        TestServer.start()
        runBlocking { AuthManager.updateAuth(LoginType.Guest, XCAuthRepository().guestLogin()!!) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = Robolectric.buildActivity(AudioVerifyActivity::class.java).setup().get()
        val button = screen.findViewById<View>(R.id.image_start)
        hold(button, 300)

        press(button, MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idle()
        // The microphone is read on its own thread, in real time.
        Thread.sleep(20)
        press(button, MotionEvent.ACTION_UP)
        // The recorder writes to the process context's cache (the host's first app).
        assertTrue(File(ContextProvider.get().cacheDir, "audio_verify.wav").length() > 44)
    }
}
