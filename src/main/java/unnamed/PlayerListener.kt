package unnamed

import com.google.android.exoplayer2.ExoPlaybackException

/**
 * What a VideoPlayer tells the view that shows it: the first frame drawn, a playback error, and
 * the position (milliseconds) about twice a second while playing.
 */
interface PlayerListener {
    fun onRenderedFirstFrame() {}

    fun onPlayerError(e: ExoPlaybackException?) {}

    fun onProgress(current: Long, duration: Long) {}
}
