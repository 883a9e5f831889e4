/*
 * Plays one video item and tracks how long it was watched. onViewCreated binds the views, wires a
 * seek bar on a 0–10000 scale to the injected MediaPlayer, starts playback and makes taps toggle
 * pause. setPlaying updates the shared counters playedMillis, startPosition and playStartTime
 * before switching the player. Each session is sent to PlayReporter, after which the counters are
 * reset. Visibility changes resume or pause playback, and hiding the fragment triggers a report.
 */
package com.dorririo.matuan.ui.media

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.google.android.exoplayer2.ExoPlaybackException
import com.solvevio.network.receiver.NetworkMonitor
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.ui.media.video.MockVideoProvider
import java.util.Formatter
import java.util.Locale
import unnamed.BaseMediaFragment
import com.dorririo.matuan.databinding.FragmentMediaVideoBinding
import unnamed.ImageLoader
import unnamed.MediaPlayer
import unnamed.PlayReporter
import unnamed.PlayerListener
import unnamed.ToastUtils

/**
 * Only newInstance assigns player, and it is not kept in arguments. A fragment rebuilt by the
 * system through its default constructor therefore has a null player, and the playback setup in
 * onViewCreated is skipped.
 */
open class VideoFragment : BaseMediaFragment() {

    companion object Factory {
        /**
         * Media and the three strings go into arguments under the keys that the lazy properties
         * below read back. The player is set directly on the instance.
         */
        fun newInstance(media: Media, videoPlayProvider: MediaPlayer, from: String, reportJson: String, fromPage: String): VideoFragment {
            val fragment = VideoFragment()
            fragment.arguments = Bundle(1).apply {
                putParcelable("Medias", media)
                putString("__intent_extra", from)
                putString("__intent_from", fromPage)
                putString("__intent_report", reportJson)
            }
            fragment.player = videoPlayProvider
            return fragment
        }
    }

    private lateinit var binding: FragmentMediaVideoBinding

    private var player: MediaPlayer? = null
    /**
     * Arguments are read on first access only, so they must already be set. A missing key or a
     * value of the wrong type yields null, and the reports replace null with "other".
     */
    private val from by lazy {
        arguments?.get("__intent_extra") as? String
    }
    private val fromPage by lazy {
        arguments?.get("__intent_from") as? String
    }
    private val reportJson by lazy {
        arguments?.get("__intent_report") as? String
    }
    private val media by lazy {
        arguments?.get("Medias") as? Media
    }

    /**
     * Set when the user pauses with a tap, so the video stays paused when the fragment becomes
     * visible again.
     */
    private var pausedByUser = false

    /**
     * On show, this attaches the zoom listeners and resumes playback unless the user paused. On
     * hide, it detaches them, pauses and reports with flag 0. setPlaying(false) runs before the
     * report so playedMillis includes the last stretch of play.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            binding.zoomLayout.setOnTransformListener(transformListener)
            binding.zoomLayout.setOnDraggedListener(draggedListener)
            player?.apply {
                if (!pausedByUser) {
                    setPlaying(true)
                    playedMillis = 0
                }
            }
        } else {
            binding.zoomLayout.setOnTransformListener(null)
            binding.zoomLayout.setOnDraggedListener(null)
            player?.apply {
                setPlaying(false)
                PlayReporter.report(
                    media?.getMediaId() ?: 0,
                    startPosition,
                    mediaDuration,
                    playStartTime,
                    System.currentTimeMillis(),
                    playedMillis,
                    from ?: "other",
                    0,
                    reportJson,
                    fromPage ?: "other"
                )
                playedMillis = 0
            }
        }
    }

    override fun onShown() {
        super.onShown()
        // binding is only assigned in onViewCreated, so the zoom runs only while the fragment is
        // added.
        if (isAdded) {
            binding.zoomLayout.zoomIn()
        }
    }

    /**
     * Message 97 dims the seek bar: the thumb becomes fully transparent and the bar drops to half
     * opacity. Returning true marks the message handled. setPlaying posts this message after
     * starting playback and removes it on pause.
     */
    private val thumbHandler = Handler(Handler.Callback { message ->
        when (message.what) {
            97 -> {
                binding.seekBar.thumb.alpha = 0
                binding.seekBar.alpha = 0.5f
                true
            }
            else -> false
        }
    })

    // Falls back to the media's own video duration while the player reports none
    private val mediaDuration: Long
        get() = (if (player?.getDuration()!! <= 0) media?.getMediaVideo()?.duration else player?.getDuration())
            ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_media_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before any listener below fires, because every handler reads binding.
        binding = FragmentMediaVideoBinding.bind(view)
        player?.let {
            // Progress is a fraction of 10000. For example, with a duration of 120000 ms, progress
            // 2500 seeks to 30000 ms and shows "00:30 / 02:00".
            binding.seekBar.max = 10000
            binding.seekBarLayout.setSeekBar(binding.seekBar)
            binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so the result is
                // "1:02:05". Under an hour, 125000 ms gives "02:05". Each call starts from a
                // fresh, empty builder.
                fun formatTime(millis: Long): String {
                    val builder = StringBuilder()
                    val formatter = Formatter(builder, Locale.getDefault())
                    val totalSeconds = millis / 1000
                    val seconds = totalSeconds % 60
                    val minutes = totalSeconds / 60 % 60
                    val hours = totalSeconds / 3600
                    builder.setLength(0)
                    return if (hours > 0) {
                        formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                    } else {
                        formatter.format("%02d:%02d", minutes, seconds).toString()
                    }
                }

                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // onProgress also sets progress, but with fromUser false. This check keeps
                    // those updates from feeding back into seekTo.
                    if (fromUser) {
                        val duration = it.getDuration()
                        val newPosition = (duration * (progress.toFloat() / 10000)).toLong()
                        it.seekTo(newPosition)
                        binding.videoTime.text = formatTime(newPosition)
                        binding.videoDuration.text = " / ${formatTime(duration)}"
                        binding.videoPause.visibility = View.INVISIBLE
                    }
                }

                // Pausing while dragging adds the elapsed play time to playedMillis up to the
                // moment the drag began.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    recordPosition = false
                    setPlaying(false)
                    recordPosition = true
                    binding.videoProgressText.visibility = View.VISIBLE
                }

                // recordPosition is true here, so startPosition becomes the position where the
                // user released and playStartTime restarts.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    setPlaying(true)
                    binding.videoProgressText.visibility = View.INVISIBLE
                }
            })
            ImageLoader.loadImageThumbnail(binding.videoCover, (media as Image))
            // Frames render into textureView. The cover stays up until the first frame is drawn.
            // On a playback error, a toast appears only when NetworkMonitor reports no connection.
            it.play(binding.textureView, media!!, object : PlayerListener {
                override fun onRenderedFirstFrame() {
                    super.onRenderedFirstFrame()
                    binding.videoCover.visibility = View.INVISIBLE
                }

                override fun onPlayerError(exception: ExoPlaybackException?) {
                    if (!NetworkMonitor.isConnected()) {
                        ToastUtils.show("网络连接断开")
                    }
                }

                override fun onProgress(currentTime: Long, totalTime: Long) {
                    // Maps the position onto 0–10000. For example, 45000 of 180000 ms gives 2500.
                    binding.seekBar.progress = (10000.0f * (currentTime.toFloat() / totalTime)).toInt()
                }
            })
            // When playback becomes ready, the running segment is closed and reported with flag 1.
            // The counters are then reset so the next segment counts from now, starting at
            // position 0.
            it.setListener(object : MockVideoProvider.PlaybackListener {
                override fun onPlaybackReady() {
                    player?.run {
                        if (isPlaying) {
                            playedMillis += System.currentTimeMillis() - playStartTime
                        }
                    }
                    PlayReporter.report(
                        media?.getMediaId() ?: 0,
                        startPosition,
                        mediaDuration,
                        playStartTime,
                        System.currentTimeMillis(),
                        playedMillis,
                        from ?: "other",
                        1,
                        reportJson,
                        fromPage ?: "other"
                    )
                    startPosition = 0
                    playedMillis = 0
                    playStartTime = System.currentTimeMillis()
                }
            })
        }
        media?.let { setupZoomLayout(it) }
        binding.textureView.setScaleType(0)
        // Tapping either the image container or the pause icon toggles playback. Resuming with
        // recordPosition false keeps the earlier startPosition instead of reading the current
        // position.
        arrayOf(binding.imageContainer, binding.videoPause)
            .onEach {
                it.setOnClickListener {
                    player?.run {
                        if (isPlaying) {
                            binding.videoPause.visibility = View.VISIBLE
                            setPlaying(false)
                            pausedByUser = true
                        } else {
                            binding.videoPause.visibility = View.INVISIBLE
                            recordPosition = false
                            setPlaying(true)
                            recordPosition = true
                            pausedByUser = false
                        }
                    }
                }
            }
        // A long press asks mediaCallback, if set, to save. Returning true consumes the press so
        // no click follows.
        binding.imageContainer.setOnLongClickListener {
            mediaCallback?.onSave()
            true
        }
    }

    /**
     * Milliseconds actually played in the current session. Each pause adds the time elapsed since
     * playStartTime.
     */
    private var playedMillis: Long = 0
    private var startPosition: Long = 0
    private var playStartTime: Long = 0

    private var recordPosition = true

    /**
     * Bookkeeping runs before the player is switched. Pausing while playing adds the elapsed time:
     * started at clock 10000 and paused at 16500 adds 6500. Starting stamps playStartTime and,
     * when recordPosition is set, records the current position. The seek bar is then restored to
     * full opacity.
     */
    private fun setPlaying(playing: Boolean) {
        val videoPlayProvider = player
        if (!playing && videoPlayProvider!!.isPlaying) {
            playedMillis += System.currentTimeMillis() - playStartTime
        } else if (playing) {
            if (recordPosition) {
                videoPlayProvider?.run {
                    startPosition = getCurrent()
                }
            }
            playStartTime = System.currentTimeMillis()
        }
        player?.setPlaying(playing, false)
        binding.seekBar.thumb.alpha = 0xff
        binding.seekBar.alpha = 1f

        if (playing) {
            // 2s 自动隐藏
            thumbHandler.sendEmptyMessageDelayed(97, 2000)
        } else {
            // Cancels a pending dim, so the bar stays fully visible while playback is paused.
            thumbHandler.removeMessages(97)
        }
    }

    /**
     * The ratio 0.5625 is a default, replaced when the source has a positive width and height. For
     * example, 1280×720 gives about 1.78. Long images also get a dismiss percent of 0.2.
     */
    private fun setupZoomLayout(media: Media) {
        binding.zoomLayout.apply {
            setThumbRect(media.getMediaBounds())
            setWidthAndHeightRatio(0.5625F)
            setTransformDisabled(true)
            setDragEnable(true)
            setContentView(binding.imageContainer)
            setThumbRect(media.getMediaBounds())
            media.source?.let {
                if (Media.isLongImage(it)) {
                    setUpDismissPercent(0.2f)
                }
                if (it.height > 0 && it.width > 0) {
                    setWidthAndHeightRatio((it.width * 1.0f) / it.height)
                }
            }
        }
    }
}
