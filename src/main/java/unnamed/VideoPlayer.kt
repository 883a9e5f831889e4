package unnamed

import android.os.Handler
import android.os.Looper
import android.view.TextureView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.video.VideoListener

/**
 * One ExoPlayer (SimpleExoPlayer) with the view it draws on and the PlayerListener of that view.
 * Built by PlayerFactory.create.
 */
class VideoPlayer(
    private val player: SimpleExoPlayer,
    private val trackSelector: DefaultTrackSelector,
) {
    private var playerListener: PlayerListener? = null
    private var videoView: TextureView? = null
    private var videoListener: VideoListener? = null
    private var prepared = false
    private var volume = 1f

    private val handler = Handler(Looper.getMainLooper())

    /** Records the prepared video's playback in its Tracker record. */
    private val statsMonitor = VideoStatsMonitor()

    /** Reports the position to the listener every 500 ms while playing. */
    private val progressTicker = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            if (player.isPlaying) {
                playerListener?.onProgress(player.currentPosition, player.duration)
                handler.postDelayed(this, 500)
            }
        }
    }

    init {
        player.addAnalyticsListener(statsMonitor)
        player.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) progressTicker.run() else handler.removeCallbacks(progressTicker)
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                playerListener?.onPlayerError(error)
            }
        })
        player.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
                playerListener?.onRenderedFirstFrame()
            }
        })
    }

    /** Replaces the size listener (null removes it). */
    fun setVideoListener(listener: VideoListener?) {
        videoListener?.let { player.removeVideoListener(it) }
        videoListener = listener
        listener?.let { player.addVideoListener(it) }
    }

    fun addAnalyticsListener(listener: AnalyticsListener) {
        player.addAnalyticsListener(listener)
    }

    fun addListener(listener: Player.EventListener) {
        player.addListener(listener)
    }

    fun setPlayerListener(listener: PlayerListener?) {
        playerListener = listener
    }

    /** Lets go of [view], the view the video was drawn on until now (null: nothing to release). */
    fun setTextureView(view: TextureView?) {
        if (view != null) {
            player.clearVideoTextureView(view)
            if (videoView === view) videoView = null
        }
    }

    /** Draws the video on [view] and turns rendering back on; null takes the video off any view. */
    fun setVideoView(view: TextureView?) {
        videoView = view
        if (view != null) {
            setRenderingDisabled(false)
            player.setVideoTextureView(view)
        } else {
            player.clearVideoSurface()
        }
    }

    /** Turns the video renderer off (audio goes on) or back on. */
    fun setRenderingDisabled(disabled: Boolean) {
        val builder = trackSelector.buildUponParameters()
        for (i in 0 until player.rendererCount) {
            if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                builder.setRendererDisabled(i, disabled)
            }
        }
        trackSelector.setParameters(builder)
    }

    /** True once a media source has been prepared. */
    fun isPlaybackReady(): Boolean = prepared

    fun prepare(source: MediaSource) {
        source.mediaItem.playbackProperties?.let { statsMonitor.bind(player, it.uri) }
        player.setMediaSource(source)
        player.prepare()
        prepared = true
    }

    fun currentPosition(): Long = player.currentPosition

    /** The media's length in ms, or 0 while it is not known. */
    fun duration(): Long = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L

    fun isPlaying(): Boolean = player.isPlaying

    fun seekTo(position: Long) {
        player.seekTo(position)
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    fun setVolume(volume: Float) {
        this.volume = volume
        player.volume = volume
    }

    /** Mutes, or gives back the volume last set. */
    fun setMute(mute: Boolean) {
        player.volume = if (mute) 0f else volume
    }

    fun setLooping(looping: Boolean) {
        player.repeatMode = if (looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    fun release() {
        handler.removeCallbacks(progressTicker)
        playerListener = null
        videoView = null
        prepared = false
        player.release()
    }
}
