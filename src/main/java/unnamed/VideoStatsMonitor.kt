/*
 * Turns ExoPlayer analytics events into playback statistics kept in the TrackerSink that
 * Tracker.instance returns for the bound tag. bind must run first, since it supplies the player
 * whose position, duration and formats are read and the Uri string used as the sink key. Lag, play
 * and seek intervals are timed with SystemClock.elapsedRealtime. A start call stamps a field, and
 * the matching end call adds the elapsed time to a running total in the sink and resets the field
 * to -1. Most handled events also overwrite exit_status, so the sink keeps the last code written.
 */
package unnamed

import android.net.Uri
import android.os.SystemClock
import android.view.Surface

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

import java.io.IOException

/**
 * video stats monitor
 *
 */
public class VideoStatsMonitor : AnalyticsListener {
    /**
     * Sink key set by bind; while it is null, onIsLoadingChanged ignores events.
     */
    private var tag: String? = null
    /**
     * Each start stamp is in elapsed milliseconds, or -1 while no interval is open, and the end
     * methods treat any value of zero or below as idle.
     */
    private var lagStartTime = -1L
    private var playStartTime = -1L
    private var seekStartTime = -1L
    private var seekPosition = -1L
    private var player: SimpleExoPlayer? = null

    /**
     * Keeps the first stamp when loading turns on again before the lag ends, so the lag is
     * measured from its earliest start.
     */
    fun startLagTimer(eventTime: AnalyticsListener.EventTime) {
        Logger.d("VSMonitor", "start lag ${eventTime.currentPlaybackPositionMs}")
        if (lagStartTime < 0) lagStartTime = SystemClock.elapsedRealtime()
    }

    fun endLagTimer(eventTime: AnalyticsListener.EventTime, sink: TrackerSink?) {
        if (lagStartTime <= 0) return
        val lagTime = SystemClock.elapsedRealtime() - lagStartTime
        // Gaps of 100 ms or less are not counted, and lagStartTime is cleared, so the next lag
        // starts fresh.
        if (lagTime <= 100) {
            lagStartTime = -1L
            return
        }
        // Returns without clearing lagStartTime while the player still loads, so the interval
        // keeps growing until a later call sees loading stopped. A player must have been bound
        // here, or the !! throws.
        if (player!!.isLoading) return
        Logger.d("VSMonitor", "end lag ${eventTime.totalBufferedDurationMs}    lagTime:$lagTime")
        lagStartTime = -1L
        if (sink != null) {
            // Example: with count 2 and time 1500 stored, a 300 ms lag leaves 3 and 1800; missing
            // keys start from 0.
            val lagCount: Int? = sink["total_buffer_count"]
            sink["total_buffer_count"] = (lagCount ?: 0) + 1

            val lagTotalTime: Long? = sink["total_buffer_time"]
            sink["total_buffer_time"] = (lagTotalTime ?: 0) + lagTime
        }
    }

    fun startPlaytime(eventTime: AnalyticsListener.EventTime, sink: TrackerSink?) {
        // Records any running interval first, so a second play event before a pause keeps the
        // earlier interval.
        recordPlaytime(eventTime, sink)
        playStartTime = SystemClock.elapsedRealtime()
    }

    /**
     * Closes an open play interval, adds it to total_playtime and stamps the exit position and
     * wall-clock time. The start is reset even when no sink or player exists, so that interval is
     * dropped. Example: start 10000 and now 14500 adds 4500 ms.
     */
    fun recordPlaytime(eventTime: AnalyticsListener.EventTime, sink: TrackerSink?) {
        if (playStartTime <= 0) return
        val playTime = SystemClock.elapsedRealtime() - playStartTime
        playStartTime = -1L
        val player = player
        if (sink != null && player != null) {
            val playTotalTime: Long? = sink["total_playtime"]
            sink["total_playtime"] = (playTotalTime ?: 0) + playTime

            sink["exit_play_loc"] = player.currentPosition
            sink["exit_timestamp"] = System.currentTimeMillis()
        }
    }

    /**
     * Only sets the fields, so calling it again retargets the monitor without closing any open
     * timer.
     */
    public fun bind(player: SimpleExoPlayer?, tag: Uri) {
        this.player = player
        this.tag = tag.toString()
    }

    override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
        val tag = tag ?: return
        val sink = Tracker.instance.sink(tag)
        if (sink != null) {
            // Loading on opens a lag and writes status 5, and loading off tries to close the lag.
            if (isLoading) {
                startLagTimer(eventTime)
                sink["exit_status"] = 5
            } else {
                endLagTimer(eventTime, sink)
            }
        }
    }

    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
        Logger.d("VSMonitor", "onPlayerStateChanged:playWhenReady->$playWhenReady playbackState->$playbackState")
        val sink = Tracker.instance.sink(tag)
        val player = player
        if (sink == null || player == null) return
        // playback state 3: ready, 4: ended
        if (playbackState == 3 && playWhenReady) {
            startPlaytime(eventTime, sink)
            sink["exit_play_loc"] = player.currentPosition
            sink["exit_status"] = 2 //playing
        } else if (playbackState == 3) {
            recordPlaytime(eventTime, sink)
            sink["exit_play_loc"] = player.currentPosition
            sink["exit_status"] = 3 // pause
        } else if (playbackState == 4) {
            recordPlaytime(eventTime, sink)
            sink["exit_play_loc"] = player.duration
            sink["exit_status"] = 2
        }

    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime) {
        Logger.d("VSMonitor", "onSeekStarted")
        val sink = Tracker.instance.sink(tag)
        val player = player
        if (sink != null && player != null) {
            // Seek timing starts only when a sink and player exist; otherwise onSeekProcessed returns at its
            // first check.
            seekStartTime = SystemClock.elapsedRealtime()
            seekPosition = player.currentPosition
            sink["exit_status"] = 4
        }
    }

    override fun onSeekProcessed(eventTime: AnalyticsListener.EventTime) {
        Logger.d("VSMonitor", "onSeekProcessed")
        // Ignores a processed seek with no recorded start, as after a seek that began while a sink
        // or player was missing.
        if (seekStartTime <= 0) return
        val seekTime = SystemClock.elapsedRealtime() - seekStartTime
        val sink = Tracker.instance.sink(tag)
        val player = player
        if (sink == null || player == null) return
        val newPosition = player.currentPosition
        val seekLen = Math.abs(newPosition - seekPosition)
        val videoTime = player.duration
        // Left set if the sink or player was missing above, so the next onSeekProcessed call measures from the
        // same start.
        seekStartTime = -1L
        // Like the lag totals, seek_count and seek_time start from 0 when absent, and the status
        // goes back to 2 after the seek.
        val seekCount: Int? = sink["seek_count"]
        sink["seek_count"] = (seekCount ?: 0) + 1

        val seekTotalTime: Long? = sink["seek_time"]
        sink["seek_time"] = (seekTotalTime ?: 0) + seekTime
        sink["exit_status"] = 2
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        // Nothing is recorded without a sink, and several values below are written under both a
        // snake_case and a camelCase key.
        val sink = Tracker.instance.sink(tag) ?: return
        sink["p_firstframe_timestamp"] = System.currentTimeMillis()
        sink["firstFrame"] = System.currentTimeMillis()
        val player = player
        if (player != null) {
            sink["video_duration"] = player.duration
            sink["videoDuration"] = player.duration

            val format = player.videoFormat
            if (format != null) {
                sink["video_codec_format"] = format.sampleMimeType
                sink["videoCodecFormat"] = format.sampleMimeType
            }
            val audioFormat = player.audioFormat

            if (audioFormat != null) {
                sink["audioCodecFormat"] = audioFormat.sampleMimeType
            }
            // With no video format both sides are 0, giving "0x0" and "0p". For 1920x1080 the
            // definition uses the shorter side, "1080p".
            val width = format?.width ?: 0
            val height = format?.height ?: 0
            sink["video_pack_format"] = "mp4"
            sink["video_resolution"] = "${width}x${height}"
            sink["video_definition"] = "${Math.min(width, height)}p"
            sink["exit_status"] = 1
        }
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
        Logger.d("VSMonitor", error)
        val sink = Tracker.instance.sink(tag)
        sink?.let {
            // Only the exception message is kept, and it may be null.
            it["error_msg"] = error.message
        }
    }

    /**
     * This and the other empty callbacks below leave the statistics unchanged.
     */
    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {}

    /**
     * Only logs load duration, byte count and headers; the sink is not touched.
     */
    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        Logger.d("VSMonitor", "loadDurationMs:${loadEventInfo.loadDurationMs},bytesLoaded:${loadEventInfo.bytesLoaded},responseHeaders:${loadEventInfo.responseHeaders}")
    }

    override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {}

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {

    }

    override fun onLoadCanceled(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {}
    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {}
    override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {}
    override fun onPlaybackParametersChanged(eventTime: AnalyticsListener.EventTime, playbackParameters: PlaybackParameters) {}
    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {}
    override fun onShuffleModeChanged(eventTime: AnalyticsListener.EventTime, value: Boolean) {}
    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, value: Int) {}
    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, value: Int) {}
    override fun onRepeatModeChanged(eventTime: AnalyticsListener.EventTime, value: Int) {}
    override fun onAudioSessionIdChanged(eventTime: AnalyticsListener.EventTime, value: Int) {}
    override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, value: Int, first: Long, second: Long) {}
    override fun onAudioUnderrun(eventTime: AnalyticsListener.EventTime, value: Int, first: Long, second: Long) {}
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {}
    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}
    override fun onDecoderEnabled(eventTime: AnalyticsListener.EventTime, trackType: Int, decoderCounters: DecoderCounters) {}
    override fun onDecoderInitialized(eventTime: AnalyticsListener.EventTime, trackType: Int, decoderName: String, initializationDurationMs: Long) {}
    override fun onDecoderDisabled(eventTime: AnalyticsListener.EventTime, trackType: Int, decoderCounters: DecoderCounters) {}
    override fun onDecoderInputFormatChanged(eventTime: AnalyticsListener.EventTime, trackType: Int, format: Format) {}
}
