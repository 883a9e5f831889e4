/*
 * Shows one video post full-screen: it binds the post's single video to a shared playback
 * controller, draws a blurred cover and a seek bar, renders the author and summary text, and wires
 * the like, collect, review and download actions. onViewCreated builds the binding, gesture
 * detector and view models, then loads the cover and counts. onResume rebinds the video and starts
 * the progress loop, and onPause pauses playback and publishes the post on the event bus. Playback
 * progress lives in `progress` on a 0–10000 scale: the player listener and the seek bar write it,
 * and a handler loop copies it to the seek bar every 300 ms. Liking and collecting need a
 * logged-in account and a member whose gender field is 1; otherwise a login or profile screen is
 * launched and the action runs again when it returns.
 */
package com.dorririo.matuan.ui.media

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ExoPlaybackException
import com.solvevio.network.receiver.NetworkMonitor
import com.liulishuo.okdownload.StatusUtil
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.media.model.FullVideoViewModel
import com.dorririo.matuan.ui.media.video.MockVideoProvider
import com.dorririo.matuan.ui.post.model.PostViewModel
import org.json.JSONObject
import unnamed.AccountHolder
import unnamed.AnalyticUtils
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import unnamed.BaseFragment
import jp.wasabeef.glide.transformations.BlurTransformation
import unnamed.ContextUtils
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import unnamed.DownloadStatusListener
import unnamed.XlogHelper
import unnamed.ObservableState
import unnamed.ViewHelper
import com.dorririo.matuan.databinding.FragmentPostVideoBinding
import unnamed.Logger
import unnamed.MediaDownloader
import unnamed.MediaPlayController
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.PostEntry
import unnamed.LoginAction as ResultLauncher
import unnamed.SpanHelper
import unnamed.ToastUtils
import unnamed.PlayerListener
import org.greenrobot.eventbus.EventBus
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.util.Formatter
import java.util.Locale

class FullVideoFragment : BaseFragment() {
   
    /**
     * Assigned in onViewCreated; onResume, onPause and every listener read it, so none of them may
     * run before the view exists.
     */
    private lateinit var binding: FragmentPostVideoBinding
    /**
     * Read once from the "Post" argument; when it is missing or of another type this is null, and
     * the cover, overlay text and counts are never set up.
     */
    private val post: Post? by lazy { arguments?.get("Post") as? Post }
    /**
     * Null when the argument is absent, in which case the exposure map gets no pid_root and the
     * relative id embeds the text "null".
     */
    private val rootPid: Long? by lazy { arguments?.get("root_pid") as? Long }
    /**
     * Only an explicit true can show the guide, and only while the stored preference says it has
     * not been seen.
     */
    private val showGuide: Boolean? by lazy {
        arguments?.get("___show_video_guide") as? Boolean
    }

    /**
     * Analytics fields filled in onViewCreated and handed to the controller on every bindSource or
     * attachView call.
     */
    private val extraJson = JSONObject()
    private lateinit var viewModel: PostViewModel
    private lateinit var videoViewModel: FullVideoViewModel
    private val logTag = "full_video"
    private val fromPage: String? by lazy { arguments?.get("__from_page") as? String }

    companion object {
        /**
         * Packs every argument under the keys that the lazy properties above read back, so those
         * keys must stay in step on both sides.
         */
        fun newInstance(
            post: Post,
            rootMedia: Media?,
            fromPage: String?,
            rootPid: Long,
            showGuide: Boolean,
        ) =
            FullVideoFragment().apply {
                arguments = Bundle(1).apply {
                    putParcelable("Post", post)
                    putParcelable("root_media", rootMedia)
                    putLong("root_pid", rootPid)
                    putString("__from_page", fromPage)
                    putBoolean("___show_video_guide", showGuide)
                }
            }
    }

    /**
     * Created with the fragment on the thread that builds it and used only to run progressUpdater;
     * onDestroy clears everything it still holds.
     */
    private val handler: Handler = Handler()
    fun pageName(): String {
        return "full-screen"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post_video, container, false)
    }

    /**
     * Removing callbacks with a null token drops every pending post, which stops progressUpdater
     * from touching the binding after destruction; all running downloads are cancelled as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        MediaPlayController.getOrCreateInstance().setPlayEndListener(providerListener)
        MediaDownloader.cancelAll()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Open between onResume and onPause: the feed exposure counts the time the page is shown. */
    private val exposeState = ObservableState()

    /**
     * Returns the same state object that onViewCreated passes to initFeedExpose, so the exposure
     * timing follows onResume and onPause.
     */
    fun exposeTracker(): ObservableState = exposeState

    /**
     * Exposure is closed first. Playback is stopped and the cover shown only when the video view
     * model is not fresh.
     */
    override fun onPause() {
        super.onPause()
        exposeState.disable()
        if (!videoViewModel.fresh) {
            setPlaying(false)
            binding.videoCover.visibility = View.VISIBLE
        }
        post?.apply {
            // Publishes the same Post instance, which carries any like and collect changes this
            // fragment made to it.
            EventBus.getDefault().post(PostEntry(this.id, this))
        }
        // Reset so that onProgress, which only raises the value, can start again from zero after
        // the next resume.
        progress = 0
    }

    /**
     * The stored preference wins: once the guide has been dismissed it stays hidden even when
     * showGuide is true; otherwise showGuide == true shows it and null or false hide it.
     */
    override fun onResume() {
        super.onResume()
        exposeState.enable()
        binding.guideView.visibility =
            when {
                isGuideShowed() -> View.GONE
                showGuide == true -> View.VISIBLE
                else -> View.GONE
            }

        // Does nothing until loadCover has stored an image, which only happens for a post with
        // exactly one suitable video.
        bindVideo()
        // progressUpdater removes itself before posting again, so starting it here never leaves
        // two copies in the queue.
        handler.post { progressUpdater.run() }
    }

    /**
     * Fills the analytics fields and the exposure map first, then builds gestures, view models and
     * the binding; the cover and post overlay are set up only when a post was passed in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        extraJson.put("pid", post?.id)
        extraJson.put("tid", post?.tid)
        extraJson.put("from_page", fromPage)

        extraJson.put("cur_page", pageName())

        // from_page falls back to "other" here, while extraJson keeps the raw, possibly null,
        // value.
        val map = hashMapOf<String, Any>(
            "cur_page" to pageName(),
            "from_page" to (fromPage ?: "other"),
        )
        rootPid?.let {
            map["pid_root"] = it
        }
        // Joins the user id, the root pid and the current time in milliseconds with underscores,
        // so two openings of the same post get different ids.
        map["relative_id"] =
            "${AccountHolder.getUserId()}_${rootPid}_${System.currentTimeMillis()}"

        post?.initFeedExpose(map, exposeTracker(), this)

        val gestureListener: GestureDetector.OnGestureListener =
            object : GestureDetector.SimpleOnGestureListener() {

                // A double tap likes the post through the same path as the like button, login
                // checks included.
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    post?.let { onLikeClick(it) }
                    return true
                }

                // Fires only once the detector rules out a double tap, so a double tap never
                // toggles playback.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    togglePlayback()
                    return true
                }
            }
        gestureDetector = GestureDetector(context, gestureListener)

        // Both view models are scoped to the hosting context, so fragments in the same activity
        // share them; the cast throws when that context is not a ViewModelStoreOwner.
        viewModel = ViewModelProvider(context as ViewModelStoreOwner)[PostViewModel::class.java]
        videoViewModel = ViewModelProvider(context as ViewModelStoreOwner)[FullVideoViewModel::class.java]
        // Nothing above this line may use binding, because it is assigned only here.
        binding = FragmentPostVideoBinding.bind(view)
        // The header is pushed down by the status bar height so it is drawn below the status bar.
        val statusBarHeight = ContextUtils.getStatusBarHeight(context)
        val layoutParams = binding.header.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight
        binding.header.layoutParams = layoutParams
        initView()
        // post is a lazy val, so the value checked here is the same one that the non-null
        // assertions below read.
        if (post != null) {
            loadVideoCover(post!!)
            initViewPost(post!!)
            refreshCounts(post!!)
        }
    }

    /**
     * Becomes true after the first fresh bindSource; bindVideo uses it to choose between
     * stopPlayback and setMuted when the player is idle.
     */
    private var textureReady = false
    /**
     * Position on the 0–10000 seek-bar scale, shared by the player listener, the seek bar and the
     * progress loop.
     */
    private var progress = 0
    /**
     * True after the user pauses by tapping; bindVideo uses it to keep the video paused and the
     * pause icon visible on resume.
     */
    private var userPaused = false
    private lateinit var gestureDetector: GestureDetector
    private val progressIntervalMs = 300L
    /**
     * Set only by loadCover. bindVideo and the download action do nothing while it is null.
     */
    private var image: Image? = null
    /**
     * Loads the small image, blurred, into the cover view at the cover's current height, and
     * remembers the media as the video to bind and download.
     */
    fun loadCover(media: Image) {
        this.image = media
        val url = media.small?.url
        val options = RequestOptions.bitmapTransform(BlurTransformation(25, 15))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .format(DecodeFormat.PREFER_ARGB_8888)
        Glide.with(requireContext())
            .load(url)
            .override(-1, binding.videoCover.height)
            .fitCenter()
            .apply(options)
            .into(binding.videoCover)
    }

    /**
     * Only a post with exactly one media entry can get a cover. For example, a post with two
     * entries leaves image null, so bindVideo and downloading do nothing.
     */
    fun loadVideoCover(post: Post) {
        val mediaList = post.mediaList
        if (mediaList != null && mediaList.size == 1) {
            // only a single video that has qualities and is not of the excluded media type gets a cover
            val singleVideo = post.mediaList?.get(0)?.getMediaVideo() != null &&
                mediaList[0].getMediaVideo()!!.qualities != null &&
                mediaList[0].getMediaType() != 2
            if (singleVideo) {
                loadCover(mediaList[0])
            }
        }
    }

    /**
     * Player callbacks passed to bindSource and attachView.
     */
    private val playerListener: PlayerListener = object : PlayerListener {
        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
            firstFrameRendered = true
            Logger.d(logTag, "onRenderFirstFrame")
        }

        override fun onPlayerError(e: ExoPlaybackException?) {
            Logger.d(logTag, "onPlayerError$e")
            // The error is only logged, and a toast appears only when the network monitor reports
            // no connection.
            if (!NetworkMonitor.isConnected()) {
                ToastUtils.show("网络连接断开")
            }
        }

        override fun onProgress(currentPosition: Long, duration: Long) {
            // Converts the position to the 0–10000 scale: 15000 ms of 60000 ms gives 2500. Because
            // the value only moves forward, a backward seek is picked up through onProgressChanged
            // or the resets.
            val p = currentPosition.toFloat() / duration * 10000
            if (p > progress) {
                progress = p.toInt()
            }
        }
    }

    private var firstFrameRendered = false
    /**
     * Copies progress to the seek bar every progressIntervalMs; removing itself first keeps a
     * single copy in the queue however often it is posted.
     */
    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            binding.seekBar.progress = progress
            handler.postDelayed(this, progressIntervalMs)
        }
    }
    /**
     * Resets progress when the provider reports it is ready, so the forward-only rule in
     * onProgress starts again from zero.
     */
    private val providerListener = object : MockVideoProvider.PlaybackListener {
        override fun onPlaybackReady() {
            progress = 0
        }
    }

    /**
     * Clears the user pause and hides the icon without changing playback.
     */
    fun hidePauseIcon() {
        userPaused = false
        binding.videoPause.visibility = View.INVISIBLE
    }

    /**
     * Passes playing and its negation to the controller, then starts or stops the progress loop to
     * match.
     */
    private fun setPlaying(playing: Boolean) {
        MediaPlayController.getOrCreateInstance().setMuted(playing, !playing)
        if (playing) {
            handler.post { progressUpdater.run() }
        } else {
            handler.removeCallbacks(progressUpdater)
        }
    }

    /**
     * Decides from the controller's actual playing state, not from userPaused, then flips
     * playback, the pause icon and userPaused together.
     */
    fun togglePlayback() {
        if (MediaPlayController.getOrCreateInstance().isProviderPlaying()) {
            binding.videoPause.visibility = View.VISIBLE
            setPlaying(false)
            userPaused = true
            MediaPlayController.getOrCreateInstance().setPlayEndListener(providerListener)
        } else {
            binding.videoPause.visibility = View.INVISIBLE
            setPlaying(true)
            userPaused = false
            MediaPlayController.getOrCreateInstance().setPlayEndListener(providerListener)
            MediaPlayController.getOrCreateInstance().addPlayEndListener(providerListener)
        }
    }

    
    /**
     * Negative counts are clamped to zero, and zero shows a fixed label instead of a number; for
     * example likes = -3 becomes 0 and shows the label, and likes = 12 shows "12".
     */
    fun refreshCounts(post: Post) {
        binding.likeImage.isSelected = post.liked == 1
        val likeCount: Long = post.likes.coerceAtLeast(0L)
        val reviewCount: Long = post.reviews.coerceAtLeast(0L)
        val collectCount: Int = post.favors.coerceAtLeast(0)
        binding.likeText.text = if (likeCount < 1) "点亮" else likeCount.toString()
        binding.reviewText.text = if (reviewCount < 1) "评论" else reviewCount.toString()
        binding.collectText.text = (if (collectCount < 1) "收藏" else collectCount.toString())

        // like and likeImage both reflect liked == 1, so both views stay in step when counts are
        // refreshed.
        binding.like.isSelected = post.liked == 1
        binding.collect.isSelected = post.favored == 1

    }


    fun bindVideo() {
        val currentImage: Image = image ?: return
        val currentId = currentImage.getMediaId()
        // If the media id differs from the manager's getPlayingMediaId(), the source is bound
        // afresh. Otherwise the existing source is kept and only this view is reattached, with the
        // cover hidden.
        if (currentId != MediaPlayController.getOrCreateInstance().getPlayingMediaId()) {
            MediaPlayController.getOrCreateInstance().bindSource(
                binding.textureItem,
                currentImage,
                playerListener,
                extraJson
            )
            textureReady = true
        } else {
            binding.videoCover.visibility = View.INVISIBLE
            MediaPlayController.getOrCreateInstance().attachView(
                binding.textureItem,
                playerListener,
                false,
                extraJson
            )
        }
        // A user pause survives rebinding: the controller is called with false, false and the
        // pause icon stays visible.
        if (userPaused) {
            MediaPlayController.getOrCreateInstance().setMuted(false, false)
            binding.videoPause.visibility = View.VISIBLE
        } else {
            val playing: Boolean = MediaPlayController.getOrCreateInstance().isProviderPlaying()
            // When nothing is playing, a view that has already been bound fresh calls
            // stopPlayback(false); otherwise setMuted(true, false) is used.
            if (!playing) {
                if (textureReady) {
                    MediaPlayController.getOrCreateInstance().stopPlayback(false)
                } else {
                    MediaPlayController.getOrCreateInstance().setMuted(true, false)
                }
            }
            binding.videoPause.visibility = View.INVISIBLE
        }
        // The end listener is reset and then added on every bind, the same sequence togglePlayback
        // uses when it resumes.
        MediaPlayController.getOrCreateInstance().setPlayEndListener(providerListener)
        MediaPlayController.getOrCreateInstance().addPlayEndListener(providerListener)

    }

    
    /**
     * Sets up the seek bar, tap and gesture handling, the back and download buttons and guide
     * dismissal; it needs binding and gestureDetector to be assigned already.
     */
    fun initView() {
        binding.textureItem.setScaleType(0)
        // 10000 is the scale shared by onProgress and the seek math in onProgressChanged.
        binding.seekBar.max = 10000
        binding.seekBarLayout.setSeekBar(binding.seekBar)
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Splits milliseconds into h:mm:ss, or mm:ss under an hour: 3725000 ms gives "1:02:05"
            // and 65000 ms gives "01:05".
            fun format(millis: Long): String {
                val builder = StringBuilder()
                val formatter = Formatter(builder, Locale.getDefault())
                val totalSeconds = millis / 1000
                val seconds = totalSeconds % 60
                val minutes = totalSeconds / 60 % 60
                val hours = totalSeconds / 3600
                builder.setLength(0)
                return if (hours > 0L) {
                    formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                } else {
                    formatter.format("%02d:%02d", minutes, seconds).toString()
                }
            }

            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Only changes made by the user's drag are handled, so the progress loop setting
                // the bar does not seek.
                if (b) {
                    progress = i
                    val duration: Long = MediaPlayController.getOrCreateInstance().getTotalDuration()
                    val playerManager: MediaPlayController = MediaPlayController.getOrCreateInstance()
                    // Maps the bar value back to time: 2500 on a 60000 ms video gives 15000 ms,
                    // shown as "00:15".
                    val time = (duration * (i.toFloat() / 10000)).toLong()
                    playerManager.seekTo(time)
                    binding.videoTime.text = format(time)
                    binding.videoDuration.text = " / " + format(duration)
                    binding.videoPause.visibility = View.INVISIBLE
                    // Restarts the progress loop immediately so the bar shows the new position
                    // without waiting for the next tick.
                    handler.removeCallbacks(progressUpdater)
                    handler.post { progressUpdater.run() }
                }
            }

            // While dragging, playback and the loop stop so the loop does not pull the thumb back;
            // the post overlay hides and a larger thumb and track appear.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                setPlaying(false)
                binding.videoProgressText.visibility = View.VISIBLE
                binding.postLayout.visibility = View.GONE
                binding.videoPause.visibility = View.INVISIBLE
                val drawable = context?.getDrawable(R.drawable.full_video_progressbar_drawable)
                binding.seekBar.progressDrawable = drawable
                val thumb = context?.getDrawable(R.drawable.ic_seek_thumb_big)
                binding.seekBar.thumb = thumb
            }

            // Playback resumes and the small thumb and track return. The new track copies the
            // current bounds so it keeps the laid-out size until the next layout.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setPlaying(true)
                binding.videoProgressText.visibility = View.GONE
                binding.postLayout.visibility = View.VISIBLE
                val drawable = context?.getDrawable(R.drawable.video_progressbar)
                drawable?.setBounds(
                    binding.seekBar.progressDrawable.bounds
                )
                if (drawable != null) {
                    binding.seekBar.progressDrawable = drawable
                }
                val thumb = context?.getDrawable(R.drawable.ic_thumb_small)
                binding.seekBar.thumb = thumb

            }
        })
        binding.videoPause.setOnClickListener { v: View? -> togglePlayback() }
        // The hot area consumes every touch and feeds it to the gesture detector, so taps never
        // reach the views beneath it.
        binding.hotArea.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
        binding.infoContainer.setOnClickListener { v: View? -> togglePlayback() }
        // Ignored once the fragment is detached, which keeps requireActivity from throwing.
        binding.back.setOnClickListener {
            if (activity != null) {
                requireActivity().onBackPressed()
            }
        }

        binding.download.setOnClickListener { v: View -> requestDownload() }
        // Any touch on the guide dismisses it and records that it was seen.
        binding.guideView.setOnTouchListener { v, event ->
            hideGuide()
            true
        }
        binding.lottie.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            // The guide also closes, and is marked as seen, when its animation ends.
            override fun onAnimationEnd(animator: Animator) {
                hideGuide()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        // Long presses on the video are consumed so that they trigger nothing.
        binding.textureItem.setOnLongClickListener {
            true
        }
    }

    /** Opens a page from the post overlay (the detail, the topic or the author), marked with this page as source. */
    private fun openPage(intent: Intent) {
        val context = context ?: return
        AnalyticUtils.addPageSource(intent, null, pageName())
        // Without an activity context the new screen needs its own task.
        if (Mama.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Wires the post overlay. The detail, review and summary links send only the post id, and the
     * author link sends only the member id.
     */
    fun initViewPost(post: Post) {
        binding.postLayout.setOnClickListener {
            openPage(Intent(it.context, DetailActivity::class.java).putExtra("__intent_data", Post(id = post.id)))
        }
        binding.postTopic.setOnClickListener {
            openPage(Intent(it.context, TopicDetailActivity::class.java).putExtra("__intent_data", post.topic))
        }
        binding.postTopic.text = post.topic?.name.toString()
        val textView: TextView = binding.postContent.tvContent
        ViewHelper.enableSpanClick(textView)
        val content = SpannableStringBuilder()
        val author = "@" + post.member?.name + ": "
        content.append(author)
        // The author prefix gets a SpanHelper style and a click span that opens the member page;
        // the summary after it gets a span that opens the detail page.
        content.setSpan(
            SpanHelper(),
            0,
            author.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        content.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openPage(Intent(widget.context, MemberActivity::class.java).putExtra("__intent_data", Member().apply { id = post.mid }))
                }
            },
            0,
            author.length,
            Spanned.SPAN_COMPOSING
        )
        // The summary span starts where the author prefix ends, so the two click spans never
        // overlap.
        val start = content.length
        content.append(post.summary?.allContent.toString())
        content.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openPage(Intent(widget.context, DetailActivity::class.java).putExtra("__intent_data", Post(id = post.id)))
                }
            },
            start,
            content.length,
            Spanned.SPAN_COMPOSING
        )
        binding.postContent.setText(content)
        // The text is capped at two collapsed lines and cannot expand here; the expand action is
        // handled by FullVideoPostTextListener.
        binding.postContent.setMaxCollapsedLines(2)
        binding.postContent.setExpandable(false)
        binding.postContent.setAllTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
        binding.postContent.setTextColor(R.color.white)
        binding.postContent.setExpandableAction(FullVideoPostTextListener(this, post))
        // The whole toggle label is white, and then its last two characters get the same white at
        // 0x80 alpha, about half opacity.
        val toggleText = SpannableStringBuilder(" ...全文")
        toggleText.setSpan(
            ForegroundColorSpan(Color.parseColor("#ffffff")),
            0,
            toggleText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        toggleText.setSpan(
            ForegroundColorSpan(Color.parseColor("#80ffffff")),
            toggleText.length - 2,
            toggleText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        binding.postContent.setToggleText(toggleText)
        // The like button and its surrounding layout share one handler, so either one toggles the
        // like.
        for (v in listOf(binding.likeLayout, binding.like)) {
            v.setOnClickListener {
                post.apply {
                    onLikeClick(this)
                }
            }
        }
        binding.collect.setOnClickListener {
            post.apply {
                collectPost(this)
            }
        }
        binding.review.setOnClickListener {
            openPage(Intent(it.context, DetailActivity::class.java).putExtra("__intent_data", Post(id = post.id)).putExtra("__intent_section", "post_review"))
        }
    }

    /**
     * With login and a member whose gender is 1, it flips liked and the like count at once, before
     * the request result, then refreshes the counts. Otherwise it opens the profile or login
     * screen first.
     */
    fun onLikeClick(post: Post) {
        val content = this.context ?: return

        val pageName: String? = pageName()
        try {
            if (AuthManager.isLoggedIn()) {
                val profileContext = this.context
                if (profileContext != null) {
                    try {
                        val self = AccountHolder.getMember()
                        if (self != null && self.gender == 1) {
                            // Taps are ignored while the like animation is running, so quick
                            // repeated taps do not send several requests.
                            if (binding.likeLottie.isAnimating) {
                                return
                            }
                            if (post.liked == 1) {
                                viewModel.postCancelLike(post.id, fromPage, pageName())
                                // Counts are clamped, so unliking when likes is 0 leaves it at 0.
                                post.likes = (post.likes - 1L).coerceAtLeast(0L)
                                post.liked = 0
                            } else {
                                viewModel.postLike(post.id, fromPage, pageName())
                                post.likes = (post.likes + 1L).coerceAtLeast(0L)
                                post.liked = 1
                            }

                            refreshCounts(post)
                            return
                        }
                        val activity = Mama.getActivityFromContext(profileContext)
                        if (activity is FragmentActivity) {
                            // When the profile screen returns, the toggle is applied without
                            // checking the member again, unless the like animation is running.
                            ResultLauncher(activity, Intent(profileContext, ProfileActivityNew::class.java)) {
                                if (!binding.likeLottie.isAnimating) {
                                    if (post.liked == 1) {
                                        viewModel.postCancelLike(post.id, fromPage, pageName())
                                        post.likes = (post.likes - 1L).coerceAtLeast(0L)
                                        post.liked = 0
                                    } else {
                                        viewModel.postLike(post.id, fromPage, pageName())
                                        post.likes = (post.likes + 1L).coerceAtLeast(0L)
                                        post.liked = 1
                                    }
                                    refreshCounts(post)
                                }
                            }.launch { }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        XlogHelper.logError("tryActionWithProfileMember", e)
                    }
                }
            } else {
                // Not logged in: the login screen opens with source "like", and its callback runs
                // onLikeClick again, so all the checks are repeated.
                val activity = Mama.getActivityFromContext(content)
                if (activity is FragmentActivity) {
                    val i =
                        Intent(content, LoginActivity::class.java).putExtra("from", "")
                            .putExtra("source", "like")
                    pageName?.let { AnalyticUtils.addPageSource(i, null, it) }
                    ResultLauncher(activity, i) {
                        onLikeClick(post)
                    }.launch { }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    /**
     * Removing a favorite needs only a login, but adding one also needs a member whose gender is
     * 1. In both cases the state and counts change only when the request callback reports no
     * error.
     */
    private fun collectPost(post: Post) {
        val context = this.context ?: return

        val pageName: String? = pageName()
        try {
            if (AuthManager.isLoggedIn()) {
                if (post.favored == 1) {
                    viewModel.postCancelCollect(post.id) { error ->
                        if (error == null) {
                            post.favored = 0
                            post.favors = (post.favors - 1).coerceAtLeast(0)
                            refreshCounts(post)
                        }
                    }
                } else {
                    val profileContext = this.context
                    if (profileContext != null) {
                        try {
                            val self = AccountHolder.getMember()
                            if (self != null && self.gender == 1) {
                                // On success, favored and favors are updated and a success toast
                                // is shown; on error nothing changes except a failure toast.
                                viewModel.postCollect(post.id, fromPage, pageName()) { error ->
                                    if (error == null) {
                                        post.favored = 1
                                        post.favors = (post.favors + 1).coerceAtLeast(0)
                                        ToastUtils.show("收藏成功")
                                        refreshCounts(post)
                                    } else {
                                        ToastUtils.show("收藏失败")
                                    }
                                }
                            } else {
                                // Any other member is sent to the profile screen, and collectPost
                                // runs again when it returns.
                                val activity = Mama.getActivityFromContext(profileContext)
                                if (activity is FragmentActivity) {
                                    ResultLauncher(
                                        activity,
                                        Intent(profileContext, ProfileActivityNew::class.java)
                                    ) {
                                        collectPost(post)
                                    }.launch { }
                                }
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            XlogHelper.logError("tryActionWithProfileMember", e)
                        }
                    }
                }
            } else {
                // Not logged in: the login screen opens with source "collect", and collectPost
                // runs again when it returns.
                val activity = Mama.getActivityFromContext(context)
                if (activity is FragmentActivity) {
                    val i =
                        Intent(context, LoginActivity::class.java).putExtra("from", "")
                            .putExtra("source", "collect")
                    pageName?.let { AnalyticUtils.addPageSource(i, null, it) }
                    ResultLauncher(activity, i) {
                        collectPost(post)
                    }.launch { }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    /**
     * The guide counts as seen once the stored integer is above 0. A missing key reads as 0, so
     * the guide can still show.
     */
    private fun isGuideShowed(): Boolean {
        return Mama.getPreferences(MamaSharedPreferences.Usage.name)
            .getInt("___show_video_guide", 0) > 0
    }

    /**
     * Writes 1 so that isGuideShowed is true from the next resume onward.
     */
    private fun hideGuide() {
        binding.guideView.visibility = View.GONE
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
            .putInt("___show_video_guide", 1).apply()
    }
    /**
     * Downloads the current image only after the permission callback reports it was granted, and
     * does nothing once the fragment is detached.
     */
    private fun requestDownload() {
        activity?.let {
            PermissionHelper.request(
                it,
                object : PermissionCallback {
                    override fun onGranted() {
                        trackDownload(image)
                    }
                }
            )
        }
    }

    /**
     * Downloads the media and switches the UI between the download button and the progress bar;
     * null media does nothing.
     */
    private fun trackDownload(media: Media?) {
        if (media == null) return
        MediaDownloader.downloadMedia(media, object : DownloadStatusListener() {
            override fun onCompleted() {

                binding.processVideo.progress = 100
                binding.processVideo.visibility = View.GONE
                binding.downloadVideo.visibility = View.VISIBLE

            }

            override fun onProgress(current: Long, total: Long, url: String) {
                // Percent of bytes received: 512 of 2048 gives 25, and a total of 0 gives 0 rather
                // than dividing by zero.
                val percent = if (total != 0L) (100f * current / total).toInt() else 0
                binding.downloadVideo.visibility = View.GONE
                binding.processVideo.visibility = View.VISIBLE

                binding.processVideo.progress = percent
            }

            override fun onPending(status: StatusUtil.Status?, v: BreakpointInfo?) {

                // When breakpoint info exists and its file is null or already on disk, the views
                // are left as they are; otherwise the download button comes back.
                if (v != null) {
                    val file = v.file
                    if (file == null || file.exists()) {
                        return
                    }
                }
                binding.processVideo.visibility = View.GONE
                binding.downloadVideo.visibility = View.VISIBLE
            }
        })
    }
    /**
     * INVISIBLE rather than GONE keeps the info container's space while it is hidden, so the
     * layout does not shift during a drag.
     */
    fun updateInfoVisibility(isDrag: Boolean) {
        binding.infoContainer.visibility = if (isDrag) View.INVISIBLE else View.VISIBLE
    }
}
