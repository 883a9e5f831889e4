package com.dorririo.matuan.ui.auth.region

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class RegionSelectionTest {

    init { TestServer.start() }

    private fun settle(until: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun searchedRegionGoesBackToTheSignInSheet() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("from", "test")).setup().get()
        login.findViewById<View>(R.id.f).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(RegionSelectorActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(list.adapter!!.itemCount > 1)

        picker.findViewById<EditText>(R.id.search).setText("香港")
        settle { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val item = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("中国香港 +852", item.findViewById<TextView>(R.id.region_name).text.toString())
        item.performClick()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("+852", shadowOf(picker).resultIntent.getStringExtra("RegionCode"))
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("+852", login.findViewById<TextView>(R.id.f).text.toString().trim())
    }
}
