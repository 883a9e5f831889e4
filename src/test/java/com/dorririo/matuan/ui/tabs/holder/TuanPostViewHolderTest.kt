package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.tabs.FeedData
import com.dorririo.matuan.ui.tabs.TabHomeFragmentNew
import com.dorririo.matuan.ui.tabs.TuanFeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.FlowAdapter

@RunWith(AppTestRunner::class)
class TuanPostViewHolderTest {

    private val server = TestServer.start()

    @After
    fun forgetPrivacy() = FeedData.forgetPrivacy()

    /** The square feed's card of a new post of the signed-in member. */
    private fun card(activity: MainActivity, post: Post): TuanPostViewHolder {
        val home = activity.supportFragmentManager.fragments.single { it is TabHomeFragmentNew }
        val square = home.childFragmentManager.fragments.single { it is TuanFeedFragment && it.tuanType == 2 }
        val list = square.requireView().findViewById<RecyclerView>(R.id.index)
        val position = (list.adapter as FlowAdapter).items.indexOfFirst { (it as? Post)?.id == post.id }
        return list.findViewHolderForAdapterPosition(position) as TuanPostViewHolder
    }

    @Test
    fun likeAndCollectReachTheServerAndShowOnTheCard() {
        FeedData.signIn(server)
        val post = FeedData.post("card " + System.nanoTime())
        val activity = FeedData.startMain()
        val view = card(activity, post).itemView

        val likeImage = view.findViewById<View>(R.id.like_image)
        assertTrue(likeImage.width > 0 && view.findViewById<View>(R.id.share).width > 0)
        assertFalse(likeImage.isSelected)
        view.findViewById<TextView>(R.id.like).performClick()
        view.findViewById<TextView>(R.id.collect).performClick()
        FeedData.settle(200) { view.findViewById<TextView>(R.id.like).text.toString() == "1" && view.findViewById<TextView>(R.id.collect).text.toString() == "1" }

        assertEquals("1", view.findViewById<TextView>(R.id.like).text.toString())
        assertEquals("1", view.findViewById<TextView>(R.id.collect).text.toString())
        val stored = FeedData.detail(post.id)
        assertEquals(1, stored.liked)
        assertEquals(1, stored.favored)
        assertTrue(likeImage.isSelected)

        view.findViewById<TextView>(R.id.like).performClick()
        FeedData.settle(200) { FeedData.detail(post.id).liked == 0 }
        assertEquals("点赞", view.findViewById<TextView>(R.id.like).text.toString())
        assertEquals(0, FeedData.detail(post.id).liked)
    }

    @Test
    fun anotherMembersImagePostShowsItsImageInTheFeed() {
        FeedData.signIn(server)
        val older = FeedData.post("before " + System.nanoTime())
        val post = FeedData.imagePost("photo " + System.nanoTime())
        FeedData.signIn(server)
        val activity = FeedData.startMain()

        val grid = card(activity, post).itemView.findViewById<View>(R.id.grid_images)
        assertEquals(View.VISIBLE, grid.visibility)
        assertTrue(grid.height > 0)
        // The cards below it are laid out too.
        assertTrue(card(activity, older).itemView.height > 0)
    }

    @Test
    fun nameAndReviewOpenThePostsDetail() {
        FeedData.signIn(server)
        val post = FeedData.post("detail " + System.nanoTime())
        val activity = FeedData.startMain()
        val view = card(activity, post).itemView

        for (id in listOf(R.id.name, R.id.review)) {
            view.findViewById<TextView>(id).performClick()
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(DetailActivity::class.java.name, next.component?.className)
            assertEquals(post.id, next.getParcelableExtra<Post>("__intent_data")!!.id)
        }
    }

    @Test
    fun moreOnTheMembersOwnPostDeletesItAfterAsking() {
        FeedData.signIn(server)
        val post = FeedData.post("mine " + System.nanoTime())
        val activity = FeedData.startMain()
        val holder = card(activity, post)
        val list = holder.bindingAdapter as FlowAdapter

        assertTrue(holder.itemView.findViewById<View>(R.id.more).width > 0)
        holder.itemView.findViewById<View>(R.id.more).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        FeedData.settle()

        assertFalse(list.items.any { (it as? Post)?.id == post.id })
        assertTrue(runCatching { FeedData.detail(post.id) }.isFailure)
    }
}
