package com.dorririo.matuan.ui.tabs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.dorririo.matuan.ui.member.model.MemberRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AccountHolder
import unnamed.FlowAdapter
import java.time.Duration

@RunWith(AppTestRunner::class)
class TuanFeedFragmentTest {

    private val server = TestServer.start()

    @After
    fun forgetPrivacy() = FeedData.forgetPrivacy()

    @Test
    fun squareFeedShowsTheServersNewestPostsAndLoadsMore() {
        FeedData.signIn(server)
        val mark = "square" + System.nanoTime()
        val posts = (1..21).map { FeedData.post("$mark $it") }
        val square = square(FeedData.startMain())
        assertEquals("index-tuan", square.getPage())
        fun shownIds() = shownIds(square)

        // The member's posts are the server's newest: the first page (20) holds all but one.
        val ids = posts.map { it.id }
        assertEquals(20, shownIds().count { it in ids })

        loadMore(square) { shownIds().containsAll(ids) }
        assertTrue(shownIds().containsAll(ids))
    }

    /** Just after the app starts, the square scrolled past its fourth post turns the home tab into 刷新. */
    @Test
    fun scrollingTheSquarePastItsFourthPostTurnsTheHomeTabIntoRefresh() {
        FeedData.signIn(server)
        repeat(8) { FeedData.post("scrolled " + System.nanoTime()) }
        val main = FeedData.startMain()
        val list = square(main).requireView().findViewById<RecyclerView>(R.id.index)

        list.scrollToPosition(7)
        FeedData.settle()
        val home = main.findViewById<LinearLayout>(R.id.tab_bar).getChildAt(Tab.tabs.indexOfFirst { it.tabId == Tab.TabId.TabIndex }) as ViewGroup
        assertEquals(1, ArrayList<View>().also { home.findViewsWithText(it, "刷新", View.FIND_VIEWS_WITH_TEXT) }.size)
    }

    /** A guest's square, then a sign-in (发布 asks for it): the next load-more goes on from the page shown, no post twice. */
    @Test
    fun aSignInKeepsTheSquaresPlaceForItsNextLoad() {
        FeedData.signIn(server)
        val mark = "guest square " + System.nanoTime()
        repeat(21) { FeedData.post("$mark $it") }
        runBlocking { AuthManager.updateAuth(LoginType.Guest, XCAuthRepository().guestLogin()!!) }
        val main = FeedData.startMain()
        val square = square(main)
        assertEquals(20, shownIds(square).size)

        (main.findViewById<LinearLayout>(R.id.tab_bar).getChildAt(Tab.tabs.indexOfFirst { it.tabId == Tab.TabId.TabPost }) as ViewGroup).performClick()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val phone = "137" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        FeedData.phoneSignIn(login, server, phone)
        FeedData.settle(400) { login.isFinishing }
        assertEquals(LoginType.Phone, AuthManager.getLoginType())

        loadMore(square) { shownIds(square).size > 20 }
        val shown = shownIds(square)
        assertTrue(shown.size > 20)
        assertEquals(shown.distinct(), shown)
    }

    private fun square(main: MainActivity): TuanFeedFragment {
        val home = main.supportFragmentManager.fragments.single { it is TabHomeFragmentNew }
        return home.childFragmentManager.fragments.single { it is TuanFeedFragment && it.tuanType == 2 } as TuanFeedFragment
    }

    private fun shownIds(square: TuanFeedFragment) =
        (square.requireView().findViewById<RecyclerView>(R.id.index).adapter as FlowAdapter).items.filterIsInstance<Post>().map { it.id }

    /** Asks the square's layout to load more until shown holds. */
    private fun loadMore(square: TuanFeedFragment, shown: () -> Boolean) {
        // The layout takes load-more only once the first refresh has finished on the clock.
        val refresh = square.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        var asked = false
        // A busy machine answers slowly: wait up to 30 s of real time.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            if (!asked) asked = refresh.autoLoadMore()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (shown()) break
            Thread.sleep(50)
        }
    }

    /** The home's poll finds the followed member's post: 关注 is marked, and opened it lists the post without a pull-down. */
    @Test
    fun followPageShowsOnlyThePostsOfFollowedMembers() {
        FeedData.signIn(server)
        val followed = AccountHolder.getMember()!!.id
        val shown = FeedData.post("followed " + System.nanoTime())
        FeedData.signIn(server)
        FeedData.post("unfollowed " + System.nanoTime())
        FeedData.signIn(server)
        runBlocking { MemberRepository().attMember(followed) }
        val activity = FeedData.startMain()
        val home = activity.supportFragmentManager.fragments.single { it is TabHomeFragmentNew }
        val title = { ArrayList<View>().also { home.requireView().findViewById<View>(R.id.indicator).findViewsWithText(it, "关注", View.FIND_VIEWS_WITH_TEXT) }.single() as TextView }
        FeedData.settle(100) { title().text.toString() == "关注•" }
        assertEquals("关注•", title().text.toString())

        title().performClick()
        assertEquals("关注", title().text.toString())
        val follow = home.childFragmentManager.fragments.single { it is TuanFeedFragment && it.tuanType == 1 }
        val adapter = follow.requireView().findViewById<RecyclerView>(R.id.index).adapter as FlowAdapter
        // The page refreshes by itself; the refresh runs on the clock.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (adapter.items.isNotEmpty()) break
            Thread.sleep(50)
        }

        assertEquals(listOf(shown.id), adapter.items.filterIsInstance<Post>().map { it.id })
    }
}
