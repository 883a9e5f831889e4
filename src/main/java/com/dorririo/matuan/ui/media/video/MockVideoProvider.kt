/*
 * Wraps one lazily created video player behind a MediaPlayer controller. play builds a media
 * source from the first URL of the first quality of a Media, attaches the player to a TextureView,
 * starts tracking that URL and prepares the source. reset and release report the tracked URL, then
 * detach or free the player. Playback-ready callbacks go to one strongly held listener and to any
 * number of weakly held ones. Per-media positions are kept in a map so that setPlaying can save a
 * position on pause and seek back to it on resume, requesting or abandoning audio focus as it
 * goes.
 */
package com.dorririo.matuan.ui.media.video

import android.view.TextureView
import com.solvevio.media.widget.TextureRenderView
import com.dorririo.matuan.api.entity.Media
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import com.google.android.exoplayer2.analytics.AnalyticsListener
import unnamed.AudioFocusListener
import unnamed.AudioFocusManager
import unnamed.MediaPlayer
import com.google.android.exoplayer2.Player
import unnamed.PlayerFactory
import unnamed.PlayerListener
import unnamed.Tracker
import unnamed.VideoPlayer
import com.google.android.exoplayer2.video.VideoListener
import unnamed.VideoUtils

/**
 * 视频播放器的封装，提供播放控制
 */
class MockVideoProvider {

    /**
     * 已播放视频的位置
     */
    private val positionRecorder = lazy {
        // Keyed by media id; each value is a position as returned by the player. The map is
        // created on first access.
        HashMap<Long, Long>()
    }

    /**
     * 目前使用的视频播放器
     */
    private var player: VideoPlayer? = null

    /**
     * 视频播放时，View 挂载地方
     */
    private var textureView: TextureView? = null

    /**
     * 视频播放监听
     */
    private var listener: PlaybackListener? = null

    /**
     * 视频播放监听
     */
    private var listeners: ArrayList<WeakReference<PlaybackListener>>? = null

    /**
     * 多媒体身份
     */
    private var media: Media? = null

    /** The URL of the video whose playback is recorded (Tracker) until it is left. */
    private var trackedUrl: String? = null

    /**
     * 已经播放视频的 位置
     */
    fun getPositionMap(): HashMap<Long, Long> {
        // Returns the live map, so changes made by callers affect the positions that setPlaying
        // restores.
        return positionRecorder.value
    }

    /**
     * Yields 0 when no media is loaded, for example after reset or before the first successful
     * play.
     */
    val mediaId: Long
        get() = media?.getMediaId() ?: 0L

    val controller: MediaPlayer
        get() = videoController

    /**
     * 控制视频的大小
     */
    private fun updateVideoSize(width: Int, height: Int) {
        val view = textureView
        // Only a TextureRenderView can take a video size; a plain TextureView is left unchanged.
        if (view is TextureRenderView) {
            view.setVideoSize(width, height)
        }
    }

    /**
     * 视频尺寸的监听
     */
    private val videoSizeListener = object : VideoListener {
        override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float,
        ) {
            super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
            // Width is scaled by the pixel aspect ratio and truncated by toInt: 720 wide at a
            // ratio of 1.5 becomes 1080, and the height stays as reported.
            updateVideoSize((width * pixelWidthHeightRatio).toInt(), height)
        }

        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int) {
            super.onSurfaceSizeChanged(width, height)
        }
    }

    /**
     * 音频焦点的管理
     */
    private val playerHelper = AudioFocusManager(object :
        AudioFocusListener() {
        override fun onFocusLoss() {

        }

        override fun onFocusGain() {

        }
    })

    fun release() {
        Tracker.instance.report(trackedUrl)
        player?.release()
        playerHelper.abandonAudioFocus()
    }

    /**
     * Detaches the listener and view and stops rendering, but keeps the player instance so that
     * play can reuse it. The report uses the URL from the last play.
     */
    fun reset() {
        Tracker.instance.report(trackedUrl)
        media = null
        player?.setPlayerListener(null)
        player?.setVideoView(null)
        player?.setRenderingDisabled(true)
        textureView = null
    }

    private fun applyMute(mute: Boolean) {
        // Uses whichever view is attached at call time, which is null after reset.
        VideoUtils.setMute(textureView, mute)
    }

    /**
     * 提供视频播放的控制
     */
    private val videoController = object :  MediaPlayer {
        override fun setVolume(volume: Float) {
            player?.setVolume(volume)
        }

        override fun setMute(mute: Boolean) {
            player?.setMute(mute)
        }

        override fun play(view: TextureView, media: Media, playerListener: PlayerListener) {
            // The player and its listeners are built once only; later play calls reuse them, so
            // the listeners are not added again.
            if (player == null) {
                player = PlayerFactory.create()
                val p = player
                p?.setVideoListener(videoSizeListener)
                p?.addAnalyticsListener(object : AnalyticsListener {
                    override fun onPositionDiscontinuity(
                        eventTime: AnalyticsListener.EventTime,
                        state: Int,
                    ) {
                        // 取值为 0 时通知所有监听者
                        if (state == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                            listener?.onPlaybackReady()
                            listeners?.forEach {
                                it.get()?.onPlaybackReady()
                            }
                        }
                        super.onPositionDiscontinuity(eventTime, state)
                    }
                })
                p?.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int,
                    ) {
                        // 3：就绪，4：播放结束
                        if (playbackState != Player.STATE_READY || !playWhenReady) {
                            when (playbackState) {
                                Player.STATE_READY -> {
                                    // 播放器随时可以播放，但播放器未必真的在播放
                                }
                                Player.STATE_ENDED -> {
                                    val current = player
                                    // On the ended state, listeners are notified only if there is
                                    // no player or the player reports playback ready.
                                    if (current == null || current.isPlaybackReady()) {
                                        listener?.onPlaybackReady()
                                        listeners?.forEach {
                                            it.get()?.onPlaybackReady()
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
            }
            val p = player ?: return
            // Because reset has just cleared textureView, setTextureView below receives null.
            reset()
            p.setPlayerListener(playerListener)
            p.setTextureView(textureView)
            p.setVideoView(view)
            textureView = view
            val mediaId = media.getMediaId()
            // Each return below leaves nothing prepared, and media stays null from reset.
            val video = media.getMediaVideo() ?: return
            val videoQualities = video.qualities
            if (videoQualities.isNullOrEmpty()) {
                return
            }
            val urls = videoQualities[0].urls
            if (urls.isNullOrEmpty()) {
                return
            }
            // Only the first URL of the first quality is used, and any other qualities are
            // ignored.
            val urlInfo = urls[0]
            val urlItem = PlayerFactory.createUrlItem(
                mediaId,
                urlInfo.url,
                urlInfo.uniqueKey,
                urlInfo.expired
            )
            val source = PlayerFactory.createMediaSource(urlItem, null, null)
            this@MockVideoProvider.media = media
            // A null URL leaves trackedUrl null, and the next report then receives null.
            trackedUrl = urlInfo.url?.also { Tracker.instance.track(mediaId, it) }
            p.prepare(source)
        }

        override fun setListener(playbackListener: PlaybackListener?) {
            // Only the first non-null listener is kept. Later calls, including calls with null,
            // leave it unchanged, and removeListener never touches it.
            if (listener == null && playbackListener != null) {
                listener = playbackListener
            }
        }

        override fun addListener(playbackListener: PlaybackListener?) {
            if (playbackListener != null) {
                if (listeners == null) {
                    listeners = ArrayList()
                }
                // Entries are held weakly, so a listener with no other references drops out.
                // Adding the same listener twice registers it twice.
                listeners?.add(WeakReference(playbackListener))
            }
        }

        override fun switchView(view: TextureView?, playerListener: PlayerListener?) {
            // The old view goes to setTextureView and the new one to setVideoView, and then the
            // field moves to the new view. Passing the current view does nothing.
            if (this@MockVideoProvider.textureView != view) {
                player?.setPlayerListener(playerListener)
                player?.setTextureView(this@MockVideoProvider.textureView)
                player?.setVideoView(view)
                this@MockVideoProvider.textureView = view
            }
        }

        override fun getCurrent(): Long {
            return player?.currentPosition() ?: 0L
        }

        override fun getDuration(): Long {
            return player?.duration() ?: 0L
        }

        override val isPlaying: Boolean
            get() = player?.isPlaying() ?: false

        override fun seekTo(current: Long) {
            player?.seekTo(current)
            if (media != null) {
                // The position is read back after the seek and stored under the current media id.
                positionRecorder.value[mediaId] = getCurrent()
            }
        }

        override fun setPlaying(playing: Boolean, needSeek: Boolean) {
            // With needSeek true, pausing at 12000 stores 12000 after setPlayWhenReady, and a
            // later resume seeks back to it; a saved position of 0 is not sought. With needSeek
            // false, the saved position is dropped.
            if (needSeek) {
                if (playing) {
                    media?.let {
                        val current = positionRecorder.value[it.getMediaId()] ?: 0L
                        if (current > 0L) {
                            seekTo(current)
                        }
                    }
                }
            } else {
                media?.let {
                    positionRecorder.value.remove(it.getMediaId())
                }
            }

            if (playing) {
                playerHelper.requestAudioFocus()
            } else {
                playerHelper.abandonAudioFocus()
            }

            player?.setPlayWhenReady(playing)

            if (needSeek) {
                if (!playing) {
                    media?.let {
                        positionRecorder.value[it.getMediaId()] = getCurrent()
                    }
                }
            }
            // applyMute receives the playing flag as its mute value.
            applyMute(playing)
        }

        override fun togglePlayback(mute: Boolean) {
            // The argument is used as the playing flag with position saving on. True resumes from
            // the saved position, and false pauses and stores the position.
            setPlaying(mute, needSeek = true)
        }

        override fun setVolumeMuted(muted: Boolean) {
            // Muting sets the volume to 0. Unmuting always sets 50.0f and does not restore an
            // earlier level.
            if (muted) {
                player?.setVolume(0.0f)
            } else {
                player?.setVolume(50.0f)
            }
        }

        override fun setLooping(looping: Boolean) {
            player?.setLooping(looping)
        }

        override fun removeListener(playbackListener: PlaybackListener?) {
            listeners?.let {
                val iterator = it.iterator()
                while (iterator.hasNext()) {
                    val listener = iterator.next().get()
                    // Listeners are compared by identity, and cleared references are pruned as
                    // well, so a null argument only removes dead entries.
                    if (playbackListener === listener || listener == null) {
                        iterator.remove()
                    }
                }
            }
        }
    }

    /**
     * Its single callback fires on automatic transitions and on a qualifying end of playback.
     */
    interface PlaybackListener {

        fun onPlaybackReady()
    }

}
