/*
 * Shows a video full screen inside the host activity's content root and drives it through the
 * shared MediaPlayController instance. The constructor binds the child views. syncPlayback binds
 * or attaches the texture view and resumes playback, and setPlayerPlaying tracks how long the
 * video has played. While the view is shown, it acts as the activity's back-press interceptor and
 * a lifecycle observer, pausing on ON_PAUSE and re-syncing on ON_RESUME. exitFullScreen stops
 * playback, unregisters those hooks, restores the status bar, removes the view and tells the
 * FullScreenListener. The download button asks for permission and then shows the MediaDownloader
 * progress on a round progress bar.
 */
package com.dorririo.matuan.ui.media

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.gyf.immersionbar.BarHide
import com.solvevio.media.widget.TextureRenderView
import com.jude.swipbackhelper.DragZoomLayout
import com.jude.swipbackhelper.ZoomLayout
import com.liulishuo.okdownload.StatusUtil
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.ui.media.video.widget.MockSeekBarLayout
import com.dorririo.matuan.ui.widget.RoundFrameLayout
import com.dorririo.matuan.ui.widget.RoundProgressBar
import org.json.JSONObject
import unnamed.BaseMamaActivity
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.dorririo.matuan.Mama
import unnamed.DownloadStatusListener
import unnamed.FullScreenClickListener
import unnamed.FullScreenPlayerListener
import unnamed.FullScreenTransformListener
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.Logger
import unnamed.ThreadUtils
import unnamed.MediaDownloader
import unnamed.MediaPlayController
import unnamed.MediaPlayer
import unnamed.NoOpClickListener
import androidx.lifecycle.OnLifecycleEvent
import unnamed.PermissionCallback
import unnamed.PermissionHelper
import unnamed.ProgressSeekListener
import com.gyf.immersionbar.ImmersionBar
import unnamed.VideoFullScreenListener

class FullScreenVideoFrameLayout(context: Context) : FrameLayout(context),
    BaseMamaActivity.BackPressInterceptor, LifecycleObserver {

    companion object {
        const val TAG = "autoplay_FullScreen"
    }

    /**
     * With this view as root, inflate attaches the layout to this frame and returns the frame
     * itself. So background changes and removeView act on this view.
     */
    private val mContentView: View = inflate(context, R.layout.layout_video_fullscreen, this)
    private var mTextureView: TextureRenderView? = null
    var mCoverView: ImageView? = null
    var mPauseView: ImageView? = null
    var mSeekbarRoot: SeekBar? = null
    private var mDragContainer: DragZoomLayout? = null
    private var mImageContainer: RoundFrameLayout? = null
    var mPlayerLayout: LinearLayout? = null
    var mTimeView: TextView? = null
    var mDurationView: TextView? = null
    private var mHeaderLayout: FrameLayout? = null
    private var mSeekBarContainer: MockSeekBarLayout? = null
    private var mLoadingView: RoundProgressBar? = null
    private var mDownloadView: ImageView? = null
    private var mContentRoot: ViewGroup? = null
    private var mActivity: Activity? = null
    private var listener: FullScreenListener? = null
    val transformListener: ZoomLayout.OnTransformListener = FullScreenTransformListener(this)
    val dragListener: DragZoomLayout.DragListener = VideoFullScreenListener(this)
    private val playerCallback = FullScreenPlayerListener(this)
    var autoResume: Boolean = true
    private var mMedia: Media? = null
    /**
     * Milliseconds of playback added up by setPlayerPlaying; lastPlayStartTime marks when the
     * current run began.
     */
    private var playedDuration: Long = 0L
    private var lastPlayStartTime: Long = 0L
    var player: MediaPlayer? =
        MediaPlayController.getOrCreateInstance().getPlayer()
    private var dismissed: Boolean = false
    private var extras: JSONObject? = null

    init {
        mContentView.setOnClickListener(NoOpClickListener.instance)
        val backView = mContentView.findViewById<ImageView>(R.id.back)
        mTextureView = mContentView.findViewById(R.id.texture_item)
        mCoverView = mContentView.findViewById(R.id.video_cover)
        mPauseView = mContentView.findViewById(R.id.videoPause)
        mSeekbarRoot = mContentView.findViewById(R.id.seekBar)
        mDragContainer = mContentView.findViewById(R.id.dragView)
        mImageContainer = mContentView.findViewById(R.id.image_container)
        mPlayerLayout = mContentView.findViewById(R.id.videoProgressText)
        mTimeView = mContentView.findViewById(R.id.video_time)
        mDurationView = mContentView.findViewById(R.id.video_duration)
        mHeaderLayout = mContentView.findViewById(R.id.header)
        mSeekBarContainer = mContentView.findViewById(R.id.seekBarLayout)
        mLoadingView = mContentView.findViewById(R.id.process_video)
        mDownloadView = mContentView.findViewById(R.id.download_video)

        mTextureView?.setScaleType(0)
        // mContentRoot and mActivity are set only when the context resolves to a BaseMamaActivity.
        // Otherwise exitFullScreen cannot remove the view, and requestPermission and
        // updateDragState do nothing.
        val related = Mama.getActivityFromContext(context)
        if (related is BaseMamaActivity) {
            mContentRoot = related.findViewById(android.R.id.content)
            mActivity = related
        }
        // Gives the seek bar a progress range of 0..10000, which ProgressSeekListener receives.
        mSeekbarRoot?.max = 10000
        mSeekBarContainer?.setSeekBar(mSeekbarRoot)
        mSeekbarRoot?.setOnSeekBarChangeListener(ProgressSeekListener(this))
        mDownloadView?.setOnClickListener(FullScreenClickListener(this))
    }

    /**
     * The download starts only inside onGranted, so a denied request starts nothing.
     */
    fun requestPermission() {
        mActivity?.apply {
            PermissionHelper.request(this, object : PermissionCallback {
                override fun onGranted() {
                    observeDownload(mMedia)

                }
            })

        }

    }

    /**
     * A null media returns at once; the callbacks switch between the progress ring and the
     * download icon.
     */
    private fun observeDownload(target: Media?) {

        target ?: return

        MediaDownloader.downloadMedia(target, object : DownloadStatusListener() {
            override fun onCompleted() {
                mLoadingView?.setProgress(100)
                mLoadingView?.visibility = View.GONE
                mDownloadView?.visibility = View.VISIBLE
            }

            override fun onProgress(current: Long, total: Long, url: String) {
                // For example, 512 of 2048 bytes gives (100f*512/2048).toInt() = 25. A total of 0
                // gives 0 instead of dividing by zero.
                val percent = if (total != 0L) (100f * current / total).toInt() else 0
                mDownloadView?.visibility = View.GONE
                mLoadingView?.visibility = View.VISIBLE
                mLoadingView?.setProgress(percent)
            }

            override fun onPending(status: StatusUtil.Status?, info: BreakpointInfo?) {
                // If breakpoint info exists and its file is null or already on disk, the views are
                // left as they are. With no info, or a file that is missing, the download icon is
                // shown again.
                if (info != null) {
                    val file = info.file
                    if (file == null || file.exists()) {
                        return
                    }
                }
                mLoadingView?.visibility = View.GONE
                mDownloadView?.visibility = View.VISIBLE

            }
        })
    }


    /**
     * The steps run in this order: stop playback, unhook back-press and lifecycle callbacks, show
     * the status bar, clear keep-screen-on, detach the view, and finally set the controller flag
     * and notify the listener. runCatching swallows any exception, so isIntercepted still returns
     * true.
     */
    fun exitFullScreen() {
        runCatching {
            MediaPlayController.getOrCreateInstance()
                .stopPlayback(false)
            mActivity?.let {
                if (it is BaseMamaActivity) {
                    it.setOnBackPressIntercept(null)
                    it.removeLifecycleObserver(this)
                }
                it.window.run {
                    ImmersionBar.showStatusBar(this)
                    val statusBar = ImmersionBar.with(it)
                    statusBar.hideBar(BarHide.FLAG_SHOW_BAR)
                    statusBar.init()
                    mActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }

            mContentRoot?.removeView(mContentView)

            ThreadUtils.post {
                // Stores dismissed as the controller's same-media flag, then reports the exit as
                // expanded with no owner.
                MediaPlayController.getOrCreateInstance().setSameMedia(dismissed)
                listener?.onExit(true, null)
            }

        }
    }

    /**
     * While dragging, the background turns transparent and the header is hidden so the content
     * underneath shows through; this happens only when the host is a BaseMamaActivity.
     */
    fun updateDragState(hasDrag: Boolean) {
        if (mActivity is BaseMamaActivity) {
            if (hasDrag) {
                mContentView.setBackgroundColor(Color.TRANSPARENT)
                mHeaderLayout?.visibility = View.INVISIBLE
            } else {
                mContentView.setBackgroundColor(Color.BLACK)
                mHeaderLayout?.visibility = View.VISIBLE
            }

        }
    }

    fun resetBackground() {
        mContentView.setBackgroundColor(Color.BLACK)
        mHeaderLayout?.visibility = View.VISIBLE
    }

    /**
     * The back press is always consumed and turned into an exit.
     */
    override fun isIntercepted(): Boolean {
        exitFullScreen()
        return true
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Marks the media as the same one, then pauses without keeping progress.
        MediaPlayController.getOrCreateInstance()
            .setSameMedia(true)
        MediaPlayController.getOrCreateInstance()
            .updatePlayback(play = false, keepProgress = false)

        Logger.d(TAG, "@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.d(TAG, "Lifecycle.Event.ON_RESUME")
        // Re-syncing runs first; the same-media flag is then set from dismissed.
        syncPlayback()
        MediaPlayController.getOrCreateInstance()
            .setSameMedia(dismissed)
    }

    fun setOnclickListener(listener: FullScreenListener) {
        this.listener = listener
    }


    /**
     * If the media id (0 when absent) differs from the playing id, the source is bound again, and
     * a non-playing, non-dismissed state restarts from the start. If the ids match, only the view
     * is attached and playback resumes. When dismissed, playback is paused instead. In every case
     * the sound is unmuted without saving that setting.
     */
    fun syncPlayback() {
        mMedia ?: return

        var syncBind = false
        if ((mMedia?.getMediaId() ?: 0L) != MediaPlayController.getOrCreateInstance()
                .getPlayingMediaId()
        ) {
            mTextureView?.apply {
                MediaPlayController.getOrCreateInstance()
                    .bindSource(this, mMedia!!, playerCallback, extras)
                // syncBind is set inside apply, so it stays false when there is no texture view.
                syncBind = true
            }
        } else {
            mTextureView?.apply {
                MediaPlayController.getOrCreateInstance()
                    .attachView(this, playerCallback)
            }

        }

        if (dismissed) {
            MediaPlayController.getOrCreateInstance()
                .updatePlayback(false, false)
        } else if (!MediaPlayController.getOrCreateInstance()
                .isProviderPlaying()
        ) {
            if (syncBind) {
                MediaPlayController.getOrCreateInstance()
                    .restart()
            } else {
                MediaPlayController.getOrCreateInstance()
                    .updatePlayback(true, false)
            }
        }
        MediaPlayController.getOrCreateInstance()
            .setMuted(mute = false, save = false)
    }

    /**
     * When pausing a player that is playing, the time since the last start is added. For example,
     * a start at 1000 ms and a pause at 4500 ms adds 3500 to playedDuration. Starting records a
     * new start time.
     */
    fun setPlayerPlaying(playing: Boolean) {
        if (!playing && player!!.isPlaying) {
            playedDuration += System.currentTimeMillis() - lastPlayStartTime
        } else {
            if (playing) {
                if (autoResume) {
                    // the current position is read but not used
                    player?.getCurrent()
                }
                lastPlayStartTime = System.currentTimeMillis()
            }
        }
        MediaPlayController.getOrCreateInstance()
            .updatePlayback(playing, keepProgress = false)
    }

    /**
     * The ratio starts at 9/16 and is replaced by the source's own width/height when both are
     * positive; for example, 1080x1920 gives 0.5625. Long images dismiss after dragging 0.2 of the
     * way.
     */
    private fun setupDragged(target: Media) {
        mDragContainer?.apply {
            setOnTransformListener(transformListener)
            setOnDraggedListener(dragListener)
            setThumbRect(target.getMediaBounds())
            setWidthAndHeightRatio(9f / 16)
            setTransformDisabled(true)
            setDragEnable(true)
            setContentView(mImageContainer)

            setThumbRect(target.getMediaBounds())
            target.source?.let {
                if (Media.isLongImage(it)) {
                    setUpDismissPercent(0.2f)
                }
                if (it.height > 0 && it.width > 0) {
                    setWidthAndHeightRatio(it.width / it.height.toFloat())
                }
            }
        }
    }


    /**
     * exitFullScreen calls onExit with expanded true and a null owner.
     */
    interface FullScreenListener {
        fun onExit(expanded: Boolean, owner: LifecycleOwner?)
    }

}
