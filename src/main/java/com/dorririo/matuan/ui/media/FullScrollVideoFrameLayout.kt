/*
 * Shows a vertical, swipeable full-screen video pager over the host activity's content view and
 * removes it again. show() sets up the drag-zoom container, takes over back presses, the status
 * bar and keep-screen-on, fills the pager adapter with one post, and may ask the view model for
 * more. Fetch results come back through onDataLoaded or onError. Separate listener objects handle
 * page, drag, transform and root-click events and call back into this layout's public methods.
 * exitFullScreen() reverses what show() set up.
 */
package com.dorririo.matuan.ui.media

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.BarHide
import com.jude.swipbackhelper.DragZoomLayout
import com.jude.swipbackhelper.ZoomLayout
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.media.model.FullVideoViewModel
import unnamed.BaseMamaActivity
import unnamed.BibleDataListener
import com.dorririo.matuan.Mama
import androidx.fragment.app.FragmentActivity
import unnamed.FullScrollDragListener
import unnamed.FullScrollPageChangeCallback
import unnamed.FullScrollRootClickListener
import unnamed.FullScrollTransformListener
import unnamed.FullVideoPagerAdapter
import unnamed.ThreadUtils
import unnamed.DragZoomBinding
import unnamed.MediaPlayController
import com.gyf.immersionbar.ImmersionBar
import unnamed.ToastUtils
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.LifecycleObserver

/**
 * 滑动视频播放器。
 */
class FullScrollVideoFrameLayout @JvmOverloads constructor(
    context: Context,
) : FrameLayout(context), BaseMamaActivity.BackPressInterceptor,
    LifecycleObserver, BibleDataListener<Post> {

    var media: Media? = null
    var fromPage: String? = null
    var isLoadMore = false

    /**
     * Obtained from the host context, which must be a ViewModelStoreOwner or the cast throws; the
     * view model is therefore shared with anything else that uses the same owner.
     */
    private val viewModel: FullVideoViewModel =
        ViewModelProvider(context as ViewModelStoreOwner).get(FullVideoViewModel::class.java)
    /**
     * Maps the source page to the category sent with fetch requests: "profile-post" and
     * "profile-post-other" give "profile", and anything else, including null, gives "content".
     */
    private val from: String
        get() {
            return when (fromPage) {
                "profile-post", "profile-post-other" -> {
                    "profile"
                }
                else -> {
                    "content"
                }
            }
        }
    /**
     * Inflating with this view as parent attaches the layout to it and returns this view, so root
     * is the layout itself, which show adds to the content view and exitFullScreen removes.
     */
    private val root =
        LayoutInflater.from(context).inflate(R.layout.layout_video_fullscreen_new, this)
    private lateinit var binding: DragZoomBinding

    private var contentView: ViewGroup? = null
    private var activity: Activity? = null
    var post: Post? = null
    private var adapter: FullVideoPagerAdapter? = null
    var listener: FullScreenVideoFrameLayout.FullScreenListener? = null
    var isSwipingUp = false

    fun setBackgroundBlack() {
        binding.root.setBackgroundColor(Color.BLACK)
    }

    override fun onError(throwable: Throwable) {
        ToastUtils.show(throwable.message)
    }

    /**
     * Receives fetch results from the view model. An empty list only shows a toast; a refresh
     * appends the posts, creating the adapter first if none exists.
     */
    override fun onDataLoaded(posts: List<Post>, isRefresh: Boolean) {
        if (posts.isEmpty()) {
            return ToastUtils.show("没有更多")
        }
        if (isRefresh) {
            val current = adapter ?: FullVideoPagerAdapter(activity as FragmentActivity)
            adapter = current
            current.addPosts(posts)
        }
    }

    val transformListener: ZoomLayout.OnTransformListener = FullScrollTransformListener(this)

    val dragListener: DragZoomLayout.DragListener = FullScrollDragListener(this)



    init {
        binding = DragZoomBinding.bind(rootView)
        binding.root.setOnClickListener(FullScrollRootClickListener.INSTANCE)
        val ac: Activity? = Mama.getActivityFromContext(context)
        // Only a BaseMamaActivity is kept, so activity and contentView stay null for any other
        // host and the show/exit blocks guarded by activity are skipped.
        if (ac != null && ac is BaseMamaActivity) {
            contentView = ac.findViewById(android.R.id.content)
            activity = ac
        }
        binding.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        adapter = FullVideoPagerAdapter(activity as FragmentActivity)
        binding.viewPager.adapter = adapter
        binding.viewPager.offscreenPageLimit = 1
        // The callback holds this layout and forwards page changes to it.
        binding.viewPager.registerOnPageChangeCallback(FullScrollPageChangeCallback(this))
    }

    /**
     * Only records vertical direction into isSwipingUp and always returns the default interception
     * result. Example: down at rawY 800 and a move to 650 give true, a later move to 820 gives
     * false, and up or cancel resets both values.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.run {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = rawY
                    isSwipingUp = false
                }
                MotionEvent.ACTION_MOVE -> {
                    isSwipingUp = rawY < touchStartY
                }
                else -> {
                    touchStartY = 0f
                    isSwipingUp = false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
    private var touchStartY = 0f

    /**
     * Looks up the fragments tagged for position - 1 and position + 1 and hides their pause icon.
     * A missing tag or a fragment of another type is ignored, as at position 0, where "f-1" is
     * looked up.
     */
    fun refreshAdjacentFragments(position: Int) {
        val manager: FragmentManager = (activity as FragmentActivity).supportFragmentManager
        var itemId: Long = (position.toLong() - 1L)
        var fragment = manager.findFragmentByTag(fragmentTag(itemId))
        if (fragment is FullVideoFragment) {
            fragment.hidePauseIcon()
        }
        itemId = ((position + 1).toLong())
        fragment = manager.findFragmentByTag(fragmentTag(itemId))
        if (fragment is FullVideoFragment) {
            fragment.hidePauseIcon()
        }
    }

    /**
     * Requests the next batch when the pager is on the second-to-last page. Example: with 10 items
     * and current item 8, it requests with cursor 10. With a null adapter the count check yields
     * null rather than 0, so the method continues, but a current item is never -2, so nothing is
     * requested.
     */
    fun loadMoreIfNeeded() {
        if (adapter?.itemCount == 0) {
            return
        }
        val position = binding.viewPager.getCurrentItem()
        if (position == (adapter?.itemCount ?: 0) - 2) {
            adapter?.let { requestMoreVideos(it.itemCount) }
        }
    }

    /**
     * Does nothing unless isLoadMore is set. Otherwise it asks the view model for a list using
     * from, the post id (0 when post is null) and the cursor, with this layout receiving
     * onDataLoaded or onError.
     */
    fun requestMoreVideos(cursor: Int = 0) {
        if (!isLoadMore) {
            return
        }
        viewModel.fetchVideoList(
            from,
            post?.id ?: 0L,
            this,
            cursor,
        )
    }

    /**
     * Example: item id 3 gives the tag "f3", the form used to find pager fragments in the
     * activity's fragment manager.
     */
    fun fragmentTag(itemId: Long): String {
        return "f" + itemId
    }

    /**
     * Undoes show(): hands media back to the play controller, releases the back-press hook and
     * lifecycle observer, restores the status bar and drops keep-screen-on. It then removes the
     * layout, notifies the listener through ThreadUtils.post and resets the view model and pager
     * adapter. A Throwable from any step ends the sequence there.
     */
    fun exitFullScreen() {
        try {
            MediaPlayController.getOrCreateInstance().switchMedia(false, media)
            activity?.let {
                if (it is BaseMamaActivity) {
                    it.setOnBackPressIntercept(null, true)
                    it.removeLifecycleObserver(this)
                }
                ImmersionBar.showStatusBar(it.window)
                ImmersionBar.with(it).apply {
                    hideBar(BarHide.FLAG_SHOW_BAR)
                    supportActionBar(true)
                    init()
                }
                it.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            contentView?.removeView(root)
            ThreadUtils.post {
                listener?.onExit(true, null)
            }
            viewModel.reset()
            binding.viewPager.adapter = null
        } catch (e: Throwable) {
        }
    }

    /**
     * Replaces the adapter contents with a one-item list holding the given post, creating the
     * adapter if needed.
     */
    fun submitPost(post: Post) {
        val current = adapter ?: FullVideoPagerAdapter(activity as FragmentActivity)
        adapter = current
        current.setPosts(mutableListOf(post))
    }

    /**
     * Order matters: media is stored before setupDragView, which reads it for thumb bounds and
     * ratio, and post is stored before requestMoreVideos, which sends its id.
     */
    fun show(
        media: Media,
        listener: FullScreenVideoFrameLayout.FullScreenListener,
        post: Post,
        fromPage: String,
        isLoadMore: Boolean,
    ) {
        this.media = media
        this.listener = listener
        this.fromPage = fromPage
        this.isLoadMore = isLoadMore
        adapter?.setSource(media, fromPage, post.id, isLoadMore)

        setupDragView()
        this.post = post

        activity?.let {
            it.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // init only ever assigns a BaseMamaActivity to activity, so this cast holds whenever
            // the block runs.
            it as BaseMamaActivity
            it.addLifecycleObserver(this)
            it.setOnBackPressIntercept(this, true)
            ImmersionBar.with(it).apply {
                hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
                init()
            }
        }
        submitPost(post)
        contentView?.addView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.requestLayout()
        MediaPlayController.getOrCreateInstance().stopPlayback(true)
        requestMoreVideos()
    }

    fun setupDragView() {
        binding.dragView.apply {
            setOnTransformListener(transformListener)
            setOnDraggedListener(dragListener)
            // Default ratio, replaced below when the source reports a positive width and height.
            setWidthAndHeightRatio(0.5625f)
            setTransformDisabled(true)
            setDragEnable(true)
            setVerticalDrag(true)
            setSupportLRDrag(true)
            setSupportRLDrag(false)
            setContentView(binding.viewPager)
            this@FullScrollVideoFrameLayout.media?.let {
                setThumbRect(it.getMediaBounds())
            }
            this@FullScrollVideoFrameLayout.media?.source?.let {
                if (Media.isLongImage(it)) {
                    setUpDismissPercent(0.2f)
                }
                // Both sides must be positive to avoid dividing by zero; for example, 1200 by 800
                // gives 1.5.
                if (it.height > 0 && it.width > 0) {
                    setWidthAndHeightRatio(it.width.toFloat() / it.height)
                }
            }
        }
    }

    /**
     * A back press routed here always closes the full-screen view and reports the press as
     * intercepted.
     */
    override fun isIntercepted(): Boolean {
        exitFullScreen()
        return true
    }

    /**
     * While dragged, the background is transparent, and otherwise black, though only for a
     * BaseMamaActivity host. The current page's fragment is found by its adapter item id (0 when
     * there is no adapter) and toggles its info views.
     */
    fun onDragStateChanged(dragged: Boolean) {
        activity?.apply {
            if (this is BaseMamaActivity) {
                if (dragged) {
                    binding.root.setBackgroundColor(Color.TRANSPARENT)
                } else {
                    binding.root.setBackgroundColor(Color.BLACK)
                }
            }
        }
        val manager: FragmentManager = (activity as FragmentActivity).supportFragmentManager
        var itemId: Long = adapter?.getItemId(binding.viewPager.currentItem) ?: 0L
        var fragment = manager.findFragmentByTag(fragmentTag(itemId))
        if (fragment is FullVideoFragment) {
            fragment.updateInfoVisibility(dragged)
        }
    }
}
