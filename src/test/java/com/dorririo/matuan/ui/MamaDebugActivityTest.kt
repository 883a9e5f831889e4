package com.dorririo.matuan.ui

import android.view.View
import android.widget.TextView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.webview.BrowserActivity
import com.dorririo.matuan.ui.tabs.FeedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder

@RunWith(AppTestRunner::class)
class MamaDebugActivityTest {

    private val server = TestServer.start()
    private val prefs get() = Mama.getPreferences(MamaSharedPreferences.Usage.name)

    @Test
    fun showsTheMemberAndResetsItsGuidesAndStates() {
        FeedData.signIn(server)
        val activity = Robolectric.buildActivity(MamaDebugActivity::class.java).setup().get()
        val mid = AccountHolder.getUserId()
        assertEquals(mid.toString(), activity.findViewById<TextView>(R.id.mid).text.toString())

        activity.findViewById<View>(R.id.gray_switch).performClick()
        assertTrue(Mama.isGrayEnabled())

        activity.findViewById<View>(R.id.show_guide_button).performClick()
        assertTrue(listOf("__key_show_review_light_guide", "__key_show_att_guide", "__key_show_light_guide")
            .all { prefs.getBoolean(it, false) })

        prefs.edit().putInt("__key_show_location_dialog", 3).commit()
        activity.findViewById<View>(R.id.clear_member_state_button).performClick()
        assertTrue(prefs.getBoolean("__key_member_edit_stage_info$mid", false))
        assertEquals(0, prefs.getInt("__key_show_location_dialog", -1))
        FeedData.settle(2)
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bridgeButtonOpensTheBridgeTestPage() {
        val activity = Robolectric.buildActivity(MamaDebugActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.js_bridge_button).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, next.component?.className)
        assertEquals("https://h5.demo.example/test/jsbridge", next.getStringExtra("url"))
    }
}
