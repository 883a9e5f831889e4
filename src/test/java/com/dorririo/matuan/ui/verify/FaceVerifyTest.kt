package com.dorririo.matuan.ui.verify

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.HostCamera
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class FaceVerifyTest {

    /** A visitor (guest session) with the host's front camera: 验证 sends the preview's picture and the result shows. */
    @Test
    fun theScreenStartsTheFrontCameraAndItsPicturePassesTheServersCheck() {
        TestServer.start()
        runBlocking { AuthManager.updateAuth(LoginType.Guest, XCAuthRepository().guestLogin()!!) }
        HostCamera.add()
        val screen = Robolectric.buildActivity(FaceVerifyActivity::class.java).setup().get()
        val title = { screen.loadingDialog?.view?.findViewById<TextView>(R.id.update_title)?.text?.toString() }
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            HostCamera.giveTextures(screen.window.decorView)
            if (screen.loadingDialog == null) screen.findViewById<View>(R.id.verify).performClick()
            if (title() == "验证通过") break
            Thread.sleep(50)
        }
        assertEquals("验证通过", title())
    }
}
