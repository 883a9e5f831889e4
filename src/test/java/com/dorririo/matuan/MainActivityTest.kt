package com.dorririo.matuan

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.ui.member.EditProfileActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.enter.EnterFragment
import com.dorririo.matuan.ui.member.ProfileFragment
import com.dorririo.matuan.ui.member.edit.EditNameActivity
import com.dorririo.matuan.ui.message.TabMessageFragment
import com.dorririo.matuan.ui.publish.TopicSelectDialog
import com.dorririo.matuan.ui.search.SearchActivity
import com.dorririo.matuan.ui.setting.SettingActivity
import com.dorririo.matuan.ui.tabs.FeedData
import com.dorririo.matuan.ui.tabs.Tab
import com.dorririo.matuan.ui.tabs.TabHomeFragmentNew
import com.dorririo.matuan.ui.tabs.TabTuanFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.TabEntry

@RunWith(AppTestRunner::class)
class MainActivityTest {

    private val server = TestServer.start()

    @After
    fun forgetPrivacy() = FeedData.forgetPrivacy()

    @Before
    fun privacyAccepted() {
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putInt("privacy", 1).commit()
    }

    private fun start(intent: Intent? = null): MainActivity =
        (if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)).setup().get()

    private fun tab(activity: MainActivity, id: Tab.TabId): ViewGroup =
        activity.findViewById<LinearLayout>(R.id.tab_bar).getChildAt(Tab.tabs.indexOfFirst { it.tabId == id }) as ViewGroup

    /** The tab pages shown (the tab bar's pages are tagged with their tab's id). */
    private fun shown(activity: MainActivity) = activity.supportFragmentManager.fragments
        .filter { !it.isHidden && Tab.tabs.any { tab -> tab.tabId.name == it.tag } }

    @Test
    fun disagreeingWithThePrivacyPromptEndsTheApp() {
        FeedData.forgetPrivacy()
        val activity = start()

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_negative).performClick()
        FeedData.settle()
        assertTrue(activity.isFinishing)
        assertEquals(-1, Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("privacy", -1))
        assertTrue(shown(activity).isEmpty())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tabsSwitchBetweenTheirPages() {
        val activity = start()
        FeedData.settle()
        assertTrue(shown(activity).single() is TabHomeFragmentNew)

        tab(activity, Tab.TabId.TabBible).performClick()
        FeedData.settle()
        assertTrue(shown(activity).single() is TabTuanFragment)

        tab(activity, Tab.TabId.TabMessage).performClick()
        FeedData.settle()
        assertTrue(shown(activity).single() is TabMessageFragment)

        tab(activity, Tab.TabId.TabProfile).performClick()
        FeedData.settle()
        assertEquals(if (AuthManager.isLoggedIn()) ProfileFragment::class.java else EnterFragment::class.java, shown(activity).single().javaClass)
    }

    @Test
    fun aRecreatedLauncherShowsOneTabPage() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup()
        FeedData.settle()
        tab(launcher.get(), Tab.TabId.TabMessage).performClick()
        FeedData.settle()

        launcher.recreate()
        FeedData.settle()
        assertTrue(shown(launcher.get()).single() is TabHomeFragmentNew)
    }

    /** A new member's home, after 我 and 消息: its titles still switch its pages under a finger. */
    @Test
    fun homeTitlesSwitchTheFeedPagesAfterAVisitToOtherTabs() {
        FeedData.forgetPrivacy()
        val activity = start()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        FeedData.settle()
        tab(activity, Tab.TabId.TabProfile).performClick()
        FeedData.settle()
        tab(activity, Tab.TabId.TabMessage).performClick()
        FeedData.settle()
        tab(activity, Tab.TabId.TabIndex).performClick()
        FeedData.settle()
        val home = activity.supportFragmentManager.findFragmentByTag(Tab.TabId.TabIndex.name)!!.requireView()
        val pager = home.findViewById<ViewPager>(R.id.view_pager)
        fun tapTitle(text: String) {
            val title = ArrayList<View>().also { home.findViewById<View>(R.id.indicator).findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single() as TextView
            assertTrue(title.isShown && title.width > 0)
            FeedData.fingerTap(activity, title)
            FeedData.settle()
        }

        tapTitle("关注")
        assertEquals(0, pager.currentItem)
        tapTitle("广场")
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun publishTabOpensTheTopicChoiceOfPublishingAndStaysOnItsTab() {
        FeedData.signIn(server)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = start()
        FeedData.settle()

        tab(activity, Tab.TabId.TabPost).performClick()
        FeedData.settle()

        assertTrue(ShadowDialog.getLatestDialog() is TopicSelectDialog)
        assertTrue(shown(activity).single() is TabHomeFragmentNew)
    }

    @Test
    fun aMessageMarksTheMessageTabUntilItIsOpened() {
        val activity = start()
        FeedData.settle()
        val badge = tab(activity, Tab.TabId.TabMessage).getChildAt(1)
        assertEquals(View.GONE, badge.visibility)

        EventBus.getDefault().post(TabEntry(4, Tab.TabId.TabMessage, null))
        FeedData.settle(2)
        assertEquals(View.VISIBLE, badge.visibility)

        tab(activity, Tab.TabId.TabMessage).performClick()
        FeedData.settle()
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun aDeepLinkOpensItsScreenOverTheTabs() {
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("matuan://app/app/search")))
        FeedData.settle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, next.component?.className)
        assertEquals("h5_search", next.getStringExtra("__intent_data"))
    }

    @Test
    fun theOwnPageOpensTheSettingsAndTheProfileEditorAndShowsAnEditedNameOnReturn() {
        FeedData.signIn(server)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        FeedData.settle()
        tab(activity, Tab.TabId.TabProfile).performClick()
        FeedData.settle()

        activity.findViewById<View>(R.id.setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.findViewById<View>(R.id.edit).performClick()
        assertEquals(EditProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        controller.pause()
        val editor = Robolectric.buildActivity(EditNameActivity::class.java).setup().get()
        editor.findViewById<EditText>(R.id.name).setText("改过名的妈妈")
        editor.findViewById<View>(R.id.submit).performClick()
        FeedData.settle(400) { editor.isFinishing }
        controller.resume()
        val name = (activity.supportFragmentManager.findFragmentByTag(Tab.TabId.TabProfile.name) as ProfileFragment).binding.name
        FeedData.settle(400) { name.text.toString() == "改过名的妈妈" }
        assertEquals("改过名的妈妈", name.text.toString())
    }
}
