package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.media.FullVideoFragment

/**
 * The pages of the vertical video feed: one FullVideoFragment per post. setSource names the video
 * the feed was opened on, the page it came from and the post it started at.
 */
class FullVideoPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val posts = ArrayList<Post>()
    private var rootMedia: Media? = null
    private var fromPage: String? = null
    private var rootPid: Long = 0L
    private var isLoadMore = false
    private var generation = 0L

    fun setSource(media: Media?, fromPage: String?, rootPid: Long, isLoadMore: Boolean) {
        this.rootMedia = media
        this.fromPage = fromPage
        this.rootPid = rootPid
        this.isLoadMore = isLoadMore
    }

    /** Replaces the feed with [list]. */
    fun setPosts(list: MutableList<Post>) {
        posts.clear()
        posts.addAll(list)
        generation++
        notifyDataSetChanged()
    }

    /** Appends the posts loaded for the next pages. */
    fun addPosts(list: List<Post>) {
        val start = posts.size
        posts.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int = posts.size

    override fun getItemId(position: Int): Long = (generation shl 32) or position.toLong()

    override fun containsItem(itemId: Long): Boolean =
        (itemId ushr 32) == generation && (itemId and 0xFFFFFFFFL) < posts.size

    /** The swipe-up guide shows on the first page of a feed that loads more videos. */
    override fun createFragment(position: Int): Fragment =
        FullVideoFragment.newInstance(posts[position], rootMedia, fromPage, rootPid, isLoadMore && position == 0)
}
