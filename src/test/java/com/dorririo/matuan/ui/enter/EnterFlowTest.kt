package com.dorririo.matuan.ui.enter

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.member.ProfileFragment
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.tabs.FeedData
import com.dorririo.matuan.ui.tabs.Tab
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder

@RunWith(AppTestRunner::class)
class EnterFlowTest {

    private val server = TestServer.start()

    private fun settle(until: () -> Boolean) = FeedData.settle(400, until)

    /** The screen that MainActivity started for its result, run until it finishes; its result goes back. */
    private fun <T : Activity> step(main: MainActivity, screen: Class<T>, use: (T) -> Unit) {
        settle { shadowOf(main).peekNextStartedActivity() != null }
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        val activity = Robolectric.buildActivity(screen, started.intent).setup().get()
        use(activity)
        settle { activity.isFinishing }
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // The result leads on to the next screen, or at the end to the own page.
        settle { shadowOf(main).peekNextStartedActivity() != null || main.supportFragmentManager.findFragmentByTag(Tab.TabId.TabProfile.name) is ProfileFragment }
    }

    /** A control that the test taps shows on its screen, where a user can tap it. */
    private fun tap(view: View) {
        assertTrue(view.isShown && view.width > 0 && view.height > 0)
        view.performClick()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aVisitorsProfileTabLeadsThroughSignInNameAvatarAndStageToTheOwnPage() {
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putInt("privacy", 1).commit()
        runBlocking { AuthManager.updateAuth(LoginType.Guest, XCAuthRepository().guestLogin()!!) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { true }
        (main.findViewById<LinearLayout>(R.id.tab_bar).getChildAt(Tab.tabs.indexOfFirst { it.tabId == Tab.TabId.TabProfile }) as ViewGroup).performClick()
        settle { true }
        assertTrue(main.supportFragmentManager.findFragmentByTag(Tab.TabId.TabProfile.name) is EnterFragment)

        main.findViewById<View>(R.id.info_layout).performClick()
        val phone = "135" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        step(main, LoginActivity::class.java) { FeedData.phoneSignIn(it, server, phone) }
        step(main, EnterNameActivity::class.java) {
            it.findViewById<View>(R.id.save).performClick()
            assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
            it.findViewById<EditText>(R.id.name).setText("新来的妈妈")
            it.findViewById<View>(R.id.save).performClick()
        }
        step(main, EnterAvatarActivity::class.java) {
            it.findViewById<RecyclerView>(R.id.avatar_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            it.findViewById<View>(R.id.save).performClick()
        }
        step(main, EnterStageActivity::class.java) { tap(it.findViewById(R.id.stage4)) }

        val page = main.supportFragmentManager.findFragmentByTag(Tab.TabId.TabProfile.name)
        assertTrue(page is ProfileFragment)
        settle { page!!.view?.findViewById<TextView>(R.id.name)?.text == "新来的妈妈" }
        assertEquals("新来的妈妈", page!!.requireView().findViewById<TextView>(R.id.name).text.toString())
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.mark).visibility)
        // The preset avatar she picked (420715) shows as the server serves it.
        val avatar = (page as ProfileFragment).binding.avatar
        val preset = { (avatar.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) } == 0xFF42A5F5.toInt() }
        settle(preset)
        assertTrue(preset())
        // The server holds the member as registered, and so does the app (发布 opens the publish screen).
        assertEquals(1, runBlocking { MemberRepository().fetchMember(AccountHolder.getUserId())!!.member!!.isreg })
        assertEquals(1, AccountHolder.getMember()!!.isreg)
    }
}
