package com.dorririo.matuan

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.tabs.Tab
import com.dorririo.matuan.ui.widget.EmptyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.PrivacyDialog

@RunWith(AppTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartAsksForPrivacyThenShowsTheTabsAndTheServersFeed() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt is PrivacyDialog && prompt.isShowing)

        prompt.findViewById<View>(R.id.dialog_positive).performClick()
        settle()

        assertEquals(1, Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("privacy", -1))
        val bar = activity.findViewById<LinearLayout>(R.id.tab_bar)
        assertEquals(Tab.tabs.map { it.name },
            (0 until bar.childCount).map { ((bar.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() })
        // The tests' server holds no posts before the first test (tests run in alphabetical order): the home feed asked it and shows its empty page.
        // AuthInitializer's guest login ran before the network monitor (App.initialize): the feed's own guest login gave the session.
        assertEquals(LoginType.Guest, AuthManager.getLoginType())
        assertTrue(AuthManager.loadAuth()!!.token.isNotEmpty())
        val feed = activity.findViewById<RecyclerView>(R.id.index)
        assertEquals(0, feed.adapter!!.itemCount)
        val empty = activity.findViewById<EmptyView>(R.id.empty_view)
        assertEquals(View.VISIBLE, empty.visibility)
        // Not the network error: that page offers a retry.
        assertEquals(View.GONE, empty.findViewById<View>(R.id.retry).visibility)
    }

    private fun settle() = repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }
}
