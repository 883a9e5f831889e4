package com.dorririo.matuan.ui.enter

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.enter.model.AudioVerifyViewModel
import org.junit.Assert.assertEquals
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

    @Test
    fun aShortPressIsNotSentAHeldRecordingIsAcceptedAndAnEmptyOneFails() {
        TestServer.start()
        TestServer.phoneLogin("137${System.nanoTime() % 100000000}")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = Robolectric.buildActivity(AudioVerifyActivity::class.java).setup().get()
        val button = screen.findViewById<View>(R.id.image_start)
        assertTrue(button.isShown && button.width > 0 && (button as ImageView).drawable != null)

        hold(button, 300)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.short_toast).visibility)
        assertEquals(null, ShadowDialog.getLatestDialog())

        hold(button, 2000)
        val positive = { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.dialog_positive) }
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (positive()?.visibility == View.VISIBLE) break
            Thread.sleep(50)
        }
        assertEquals("验证通过", ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.update_title).text.toString())
        positive()!!.performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // An empty recording fails the check (-1), as the screen's view model polls it by its task.
        val model = AudioVerifyViewModel()
        var status = 0
        model.uploadAudio(File.createTempFile("silent", ".wav").path) { model.fetchVerifyResult({ status = it.status }, { throw it }) }
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (status != 0) break
            Thread.sleep(50)
        }
        assertEquals(-1, status)
    }
}
