package com.dorririo.matuan.ui.media.video.widget

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ExoPlaybackException
import com.solvevio.network.receiver.NetworkMonitor
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.media.FullScreenVideoFrameLayout
import com.dorririo.matuan.ui.media.FullScrollVideoFrameLayout
import com.dorririo.matuan.ui.widget.framelayout.AspectRatioFrameLayout
import java.util.Formatter
import java.util.Locale
import org.json.JSONObject
import unnamed.Logger
import unnamed.MediaPlayController
import unnamed.PlayerListener
import com.dorririo.matuan.databinding.PostVideoPlayerBinding
import unnamed.ToastUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.BlurTransformation
import androidx.lifecycle.LifecycleOwner

open class MamaVideoPlayer : AspectRatioFrameLayout,
  SeekBar.OnSeekBarChangeListener, View.OnClickListener, FullScreenVideoFrameLayout.FullScreenListener {
  /**
   * Inflated lazily into this view with attach set to true; the constructor reads it, so the
   * layout is inflated while the view is being built.
   */
  val binding by lazy {
    PostVideoPlayerBinding.inflate(LayoutInflater.from(context), this, true)
  }
  
  constructor(context: Context) : this(context, null)
  
  constructor(
    context: Context,
    attrs: AttributeSet?,
  ) : super(context, attrs) {
    // The whole view and the surface container open full screen, the start icon toggles playback
    // and the mute icon flips the shared mute flag; all of these clicks are routed through
    // onClick.
    setOnClickListener(this)
    binding.muteImage.setOnClickListener(this)
    binding.surfaceContainer.setOnClickListener(this)
    binding.startImage.setOnClickListener(this)
    // A selected start icon means the player is idle, so the next tap takes the play branch of
    // togglePlay.
    binding.startImage.isSelected = true
    resizeMode = 1
    binding.surfaceContainer.resizeMode = 2
    // The mute icon mirrors the muted state held by the shared MediaPlayController, not a per-row
    // flag.
    binding.muteImage.isSelected = MediaPlayController.getOrCreateInstance().isMuted()
  }
  
  /**
   * Handed to the controller on every attachView or bindSource call, so callbacks from the shared
   * player update this row.
   */
  private val playerListener = object : unnamed.PlayerListener {
    override fun onRenderedFirstFrame() {
      super.onRenderedFirstFrame()
      Logger.d(TAG, "onRenderFirstFrame")
      onFirstFrame()
    }
    
    override fun onPlayerError(e: ExoPlaybackException?) {
      Logger.d(TAG, "onPlayerError")
      // A toast is shown only when the network is down; any other error is only logged.
      if (!NetworkMonitor.isConnected()) {
        ToastUtils.show("\u7f51\u7edc\u8fde\u63a5\u65ad\u5f00")
      }
    }
    
    override fun onProgress(current: Long, duration: Long) {
      // Negative positions or durations are skipped, so the label keeps its previous text.
      if (current >= 0 && duration >= 0) {
        updateProgress(current, duration)
      }
    }
  }
  
  private var owner: Any? = null
  private var listener: Listener? = null
  private var media: Image? = null
  lateinit var post: Post
  private val extraJson = JSONObject()
  
  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
  
  }
  
  override fun onStartTrackingTouch(seekBar: SeekBar?) {
    // Walks every ancestor so that scrolling containers do not take over the drag while the user
    // seeks; onStopTrackingTouch releases them the same way.
    var parent = parent
    while (null != parent) {
      parent.requestDisallowInterceptTouchEvent(true)
      parent = parent.parent
    }
  }
  
  override fun onStopTrackingTouch(seekBar: SeekBar) {
    var parent = parent
    while (null != parent) {
      parent.requestDisallowInterceptTouchEvent(false)
      parent = parent.parent
    }
  }
  
  /**
   * Must run before any click or attach logic, because openFullScreen and onExit read post and
   * media. Rebinding overwrites the references and the keys in extraJson.
   */
  open fun bind(
    media: Image,
    post: Post,
    listener: Listener?,
    owner: Any?,
    fromPage: String?,
    curPage: String?,
  ) {
    this.owner = owner
    this.media = media
    this.post = post
    this.listener = listener
    // A missing video falls back to zero sizes and duration, which gives a 1:1 ratio and a label
    // of "00:00".
    val duration = media.video?.duration ?: 0L
    val videoWidth = media.video?.width ?: 0
    val videoHeight = media.video?.height ?: 0
    updateAspectRatio(videoWidth, videoHeight)
    // Blurred background behind the video
    val options = RequestOptions.bitmapTransform(BlurTransformation(25, 15)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.PREFER_ARGB_8888)
    Glide.with(context).load(media.origin?.url).apply(options).placeholder(R.color.CB_2).into(binding.background)
    Glide.with(context).load(media.origin?.url).override(-1, binding.coverImage.height).fitCenter().into(binding.coverImage)
    showCover()
    // The duration is multiplied by 1000 before formatTime reads it as milliseconds; for example,
    // 75 becomes 75000 and shows "01:15". This overwrites the "00:00" that showCover just set.
    updateProgress(0, duration * 1000)
    binding.textureView.setScaleType(0)
    binding.textureView.setVideoSize(videoWidth, videoHeight)
    binding.muteImage.isSelected = MediaPlayController.getOrCreateInstance().isMuted()
    // org.json drops a key whose value is null, so a null fromPage or curPage leaves that key out.
    extraJson.apply {
      put("pid", post.id)
      put("tid", post.tid)
      put("from_page", fromPage)
      put("cur_page", curPage)
    }
  }
  
  /**
   * Returns the row to its idle look: the start icon is selected and the cover sits over the
   * texture.
   */
  private fun showStartIcon() {
    binding.startImage.isSelected = true
    binding.coverImage.visibility = View.VISIBLE
  }
  
  /**
   * Shows the remaining time, not the elapsed time. For current 30000 and duration 90000 this
   * gives 60000, shown as "01:00". If current passes duration, the result is negative and
   * formatTime shows "00:00".
   */
  fun updateProgress(current: Long, duration: Long) {
    val remaining = duration - current
    val progressText = formatTime(remaining)
    binding.currentProgress.text = progressText
  }
  
  fun updateAspectRatio(videoWidth: Int, videoHeight: Int) {
    // Only positive sizes with width at least height count as horizontal. For example, 1920x1080
    // gives 16/9, while 1080x1920 or 0x0 gives 1f.
    val screenType = if (videoHeight > 0 && videoWidth > 0 && videoHeight <= videoWidth) {
      SCREEN_TYPE_HORIZONTAL
    } else {
      SCREEN_TYPE_VERTICAL
    }
    if (SCREEN_TYPE_VERTICAL == screenType) {
      aspectRatio = 1f
    } else if (SCREEN_TYPE_HORIZONTAL == screenType) {
      aspectRatio = 16f / 9f
    }
  }
  
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Reconnects only when the shared controller is playing this row's media id, for example when
    // the row scrolls back into view. The view is attached first, and then playback stops if the
    // controller's same-media flag is set.
    if ((media != null)
      && MediaPlayController.getOrCreateInstance().isProviderPlaying()
      && media?.id == MediaPlayController.getOrCreateInstance().getPlayingMediaId()) {
      Logger.d(TAG, "onAttachedToWindow play")
      binding.textureView.visibility = View.VISIBLE
      MediaPlayController.getOrCreateInstance().attachView(
        view = binding.textureView,
        playerListener = playerListener,
        isFullScreen = false,
        extraJson = extraJson
      )
      // Reapplies the current mute state with save set to true.
      MediaPlayController.getOrCreateInstance().setMuted(mute = MediaPlayController.getOrCreateInstance().isMuted(), save = true)
      if (MediaPlayController.getOrCreateInstance().isSameMedia()) {
        stopPlayback()
      }
    }
  }
  
  override fun onClick(v: View) {
    // Compares views by reference against the bound children and this view.
    if (v == binding.startImage) {
      togglePlay(v)
    } else if (v == binding.muteImage) {
      val muted = !MediaPlayController.getOrCreateInstance().isMuted()
      MediaPlayController.getOrCreateInstance().setMuted(mute = muted, save = true)
      binding.muteImage.isSelected = muted
    } else if (v == this || v == binding.surfaceContainer) {
      openFullScreen()
    }
  }
  
  private fun hideLoading() {
    binding.loading.visibility = View.GONE
  }
  
  /**
   * Called from onRenderedFirstFrame. It swaps the cover out for the texture once a frame exists;
   * if the same-media flag is set, the idle look is restored.
   */
  private fun onFirstFrame() {
    binding.textureView.visibility = View.VISIBLE
    hideLoading()
    binding.startImage.isSelected = false
    binding.coverImage.visibility = View.INVISIBLE
    if (MediaPlayController.getOrCreateInstance().isSameMedia()) {
      showStartIcon()
    }
  }
  
  /**
   * Works only for posts with exactly one media item. The texture's on-screen rectangle is stored
   * in that item's bounds before FullScrollVideoFrameLayout is shown with this view passed along,
   * and the texture stays hidden until onExit shows it again.
   */
  private fun openFullScreen() {
    val list = post.mediaList
    if (list == null || list.size != 1) {
      return
    }
    val image = list[0]
    val uris = ArrayList<Uri>()
    val locations = IntArray(2)
    binding.textureView.getLocationOnScreen(locations)
    val left = locations[0]
    val top = locations[1]
    val right = left + binding.textureView.width
    val bottom: Int = top + binding.textureView.height
    val rect = Rect(left, top, right, bottom)
    Logger.d("media_Rect", rect.toString())
    image.bounds.set(rect)
    image.origin?.let {
      uris.add(Uri.parse(it.url))
    }
    val images = ArrayList<Image>()
    images.add(image)
    val full = FullScrollVideoFrameLayout(context)
    full.show(image, this, post, extraJson.optString("cur_page"), false)
    binding.textureView.visibility = View.GONE
    listener?.onFullScreen()
  }
  
  /**
   * Mirrors onAttachedToWindow: a row that leaves the window while its media is playing calls
   * unbind on the controller.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if ((media != null)
      && MediaPlayController.getOrCreateInstance().isProviderPlaying()
      && media?.id == MediaPlayController.getOrCreateInstance().getPlayingMediaId()) {
      MediaPlayController.getOrCreateInstance().unbind()
    }
  }
  
  fun setBufferProgress(bufferProgress: Int) {
  
  }
  
  override fun onExit(isPlay: Boolean, backLife: LifecycleOwner?) {
    binding.textureView.visibility = View.VISIBLE
    Logger.d(TAG, "FullScreen onDismiss+++${binding.textureView}")
    // If media is null, zero is compared with the playing id. When the ids differ, a fresh source
    // is bound to the texture; otherwise the same playback is reattached to the inline texture.
    if ((media?.getMediaId() ?: 0L) != MediaPlayController.getOrCreateInstance().getPlayingMediaId()) {
      MediaPlayController.getOrCreateInstance().bindSource(
        surface = binding.textureView,
        data = media!!,
        playerListener = playerListener,
        extraJson = extraJson,
      )
    } else {
      MediaPlayController.getOrCreateInstance().attachView(
        view = binding.textureView,
        playerListener = playerListener,
        isFullScreen = false,
        extraJson = extraJson
      )
    }
    listener?.onDismiss()
    // The listener is cleared after onDismiss, so later play or full-screen events reach no one
    // until bind supplies a new one.
    listener = null
    // The same-media flag ends inline playback. Otherwise the icon is set to playing, the
    // controller restarts only if it is not already playing, and the mute state is reapplied.
    if (MediaPlayController.getOrCreateInstance().isSameMedia()) {
      stopPlayback()
    } else {
      binding.startImage.isSelected = false
      if (!MediaPlayController.getOrCreateInstance().isProviderPlaying()) {
        MediaPlayController.getOrCreateInstance().restart()
      }
      MediaPlayController.getOrCreateInstance()
        .setMuted(mute = MediaPlayController.getOrCreateInstance().isMuted(), save = true)
    }
  }
  
  /** Autoplay in a list: plays this row's video as a tap on the start icon does. */
  fun resume() {
    binding.startImage.isSelected = true
    togglePlay(binding.startImage)
  }

  fun pause() {
    // Unlike the pause branch of togglePlay, this call passes keepProgress as true.
    MediaPlayController.getOrCreateInstance().updatePlayback(play = false, keepProgress = true)
    showStartIcon()
  }

  fun stop() = stopPlayback()

  private fun stopPlayback() {
    MediaPlayController.getOrCreateInstance().stop()
    showStartIcon()
  }
  
  /**
   * The selected state of the start icon picks the branch. The v parameter is not read.
   */
  fun togglePlay(v: View) {
    binding.textureView.visibility = View.VISIBLE
    if (binding.startImage.isSelected) {
      val userContentVideo = media
      // Reuses the running playback when the controller already plays this media id; otherwise it
      // binds this media as a new source. If media is null, nothing is bound, but updatePlayback
      // is still called.
      if (userContentVideo != null && userContentVideo.id == MediaPlayController.getOrCreateInstance().getPlayingMediaId()) {
        MediaPlayController.getOrCreateInstance().attachView(
          view = binding.textureView,
          playerListener = playerListener,
          isFullScreen = false,
          extraJson = extraJson
        )
      } else if (userContentVideo != null) {
        MediaPlayController.getOrCreateInstance().bindSource(
          surface = binding.textureView,
          data = userContentVideo,
          playerListener = playerListener,
          extraJson = extraJson,
        )
      }
      MediaPlayController.getOrCreateInstance().updatePlayback(
        play = true,
        keepProgress = false
      )
      // The same-media flag is cleared whenever this row starts playback.
      MediaPlayController.getOrCreateInstance().setSameMedia(false)
      hideLoading()
      binding.startImage.isSelected = false
      listener?.onPlay()
    } else {
      MediaPlayController.getOrCreateInstance().updatePlayback(play = false, keepProgress = false)
      showStartIcon()
    }
  }
  
  /**
   * Shows the loading spinner before binding and restarting; onFirstFrame hides it once a frame
   * renders.
   */
  private fun resumeState() {
    val videoItem = media
    binding.muteImage.isSelected = MediaPlayController.getOrCreateInstance().isMuted()
    binding.textureView.visibility = View.VISIBLE
    binding.loading.visibility = View.VISIBLE
    if (videoItem != null) {
      MediaPlayController.getOrCreateInstance().bindSource(
        surface = binding.textureView,
        data = videoItem,
        playerListener = playerListener,
        extraJson = extraJson,
      )
      MediaPlayController.getOrCreateInstance().restart()
      MediaPlayController.getOrCreateInstance().setMuted(mute = MediaPlayController.getOrCreateInstance().isMuted(), save = true)
      MediaPlayController.getOrCreateInstance().setSameMedia(false)
    }
  }
  
  /**
   * Hides the texture behind the cover and resets the label and spinner. bind calls it, and only
   * onFirstFrame or a play path shows the texture again.
   */
  private fun showCover() {
    binding.textureView.visibility = View.INVISIBLE
    binding.coverImage.visibility = View.VISIBLE
    resetProgress()
    hideLoading()
  }
  
  private fun resetProgress() {
    binding.currentProgress.text = formatTime(0)
  }
  
  companion object {
    /**
     * Shared log tag for the player callbacks and attach events.
     */
    val TAG = "autoplay"
    
    /**
     * Only used by updateAspectRatio to choose between the two ratios.
     */
    internal const val SCREEN_TYPE_VERTICAL = 1
    private const val SCREEN_TYPE_HORIZONTAL = 2
  }
  
  fun formatTime(timeMs: Long): String {
    // Zero, negative or 24-hour-and-longer values all give "00:00".
    if (timeMs >= 24L * 3600L * 1000L || timeMs <= 0L) return "00:00"
    // Example: 3725000 ms is 3725 s, which splits into 5 seconds, 2 minutes and 1 hour, shown as
    // "1:02:05"; 65000 ms has no hours and shows "01:05".
    var totalSeconds = timeMs / 1000
    val seconds = (totalSeconds % 60).toInt()
    totalSeconds /= 60
    val minutes = (totalSeconds % 60).toInt()
    totalSeconds /= 60
    val hours = (totalSeconds).toInt()
    val stringBuilder = StringBuilder()
    // Formats with the default locale, so the digits follow the device's locale.
    val formatter = Formatter(stringBuilder, Locale.getDefault())
    return if (hours > 0) formatter.format(
      "%d:%02d:%02d",
      hours,
      minutes,
      seconds
    ).toString() else formatter.format("%02d:%02d", minutes, seconds).toString()
  }
  
  /**
   * Host callbacks: onPlay fires after togglePlay starts playback, onFullScreen after
   * openFullScreen shows the full-screen layout, and onDismiss when onExit returns inline.
   */
  interface Listener {
    fun onPlay()
    
    fun onFullScreen()
    
    fun onDismiss()
  }

  /** Play state of a feed row's player, passed on to the row's own listener. */
  interface PlayStateListener {
    fun onPlayStart()

    fun onPlayStop()

    fun onPlayResume()
  }

  /** Full-screen entry and exit of the player, for the list that hosts it. */
  interface PlayerListener {
    fun onEnterFullScreen()

    fun onExitFullScreen()

    fun onVideoReset()
  }
}
