package unnamed

import android.view.TextureView
import com.dorririo.matuan.api.entity.Media
import com.dorririo.matuan.ui.media.video.MockVideoProvider

/**
 * The one player control the media screens use, as MockVideoProvider provides it over ExoPlayer:
 * play a media on a view, move it to another view, play or pause, seek, volume, and the
 * listeners told when a playback ends.
 */
interface MediaPlayer {
    fun setVolume(volume: Float)

    fun setMute(mute: Boolean)

    /** Shows [media]'s video on [view]; [playerListener] gets the frame, error and progress callbacks. */
    fun play(view: TextureView, media: Media, playerListener: PlayerListener)

    /** Sets the one end-of-playback listener (only the first non-null one is kept). */
    fun setListener(playbackListener: MockVideoProvider.PlaybackListener?)

    /** Adds an end-of-playback listener, held weakly. */
    fun addListener(playbackListener: MockVideoProvider.PlaybackListener?)

    fun removeListener(playbackListener: MockVideoProvider.PlaybackListener?)

    /** Moves the playing video to [view] without preparing it again. */
    fun switchView(view: TextureView?, playerListener: PlayerListener?)

    fun getCurrent(): Long

    fun getDuration(): Long

    val isPlaying: Boolean

    fun seekTo(current: Long)

    /** Plays or pauses; with [needSeek] the position is kept per media and restored on play. */
    fun setPlaying(playing: Boolean, needSeek: Boolean)

    fun togglePlayback(mute: Boolean)

    fun setVolumeMuted(muted: Boolean)

    /** Plays the media again from the start each time it ends. */
    fun setLooping(looping: Boolean)
}
