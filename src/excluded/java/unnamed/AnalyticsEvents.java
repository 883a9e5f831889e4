/*
 * Static helpers that each take an AnalyticsListener and an EventTime. Only the audio input
 * format, video input format and loading-changed helpers call the listener. Every other helper has
 * an empty body, so calling it has no effect and its arguments are ignored. No helper keeps state,
 * so they may be called in any order.
 */
package unnamed;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;
import java.util.List;

import unnamed.AnalyticsListener.EventTime;

/**
 * Has only static methods and no fields, and final keeps it from being subclassed.
 */
public final class AnalyticsEvents {
   /**
    * Forwards only the event time and format. The decoder reuse evaluation is accepted but not
    * passed on, so the listener cannot see it. A null listener throws NullPointerException here.
    */
   public static void dispatchAudioInputFormat(AnalyticsListener listener, EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
      listener.onAudioInputFormatChanged(eventTime, format);
   }

   /**
    * Same shape as the audio helper: the reuse evaluation is dropped and the call goes to
    * onVideoInputFormatChanged.
    */
   public static void dispatchVideoInputFormat(AnalyticsListener listener, EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
      listener.onVideoInputFormatChanged(eventTime, format);
   }

   /**
    * Passes the loading flag through unchanged, so both true and false reach the listener.
    */
   public static void dispatchLoadingChanged(AnalyticsListener listener, EventTime eventTime, boolean isLoading) {
      listener.onLoadingChanged(eventTime, isLoading);
   }

   /**
    * Takes load info and media data but calls nothing, so no load-start callback reaches the
    * listener; the completion and cancel helpers behave the same.
    */
   public static void dispatchLoadStarted(AnalyticsListener listener, EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
   }

   /**
    * The IOException and wasCanceled flag are neither rethrown nor forwarded, so the caller's
    * exception stops here.
    */
   public static void dispatchLoadError(AnalyticsListener listener, EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
   }

   public static void dispatchLoadCompleted(AnalyticsListener listener, EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
   }

   /**
    * Deprecated and empty; dispatchIsPlayingChanged near the end is also empty, so neither path
    * notifies the listener.
    */
   @Deprecated
   public static void dispatchPlayingChangedLegacy(AnalyticsListener listener, EventTime eventTime, boolean playing) {
   }

   /**
    * The media item and reason code are ignored and no transition callback is made.
    */
   public static void dispatchMediaItemTransition(AnalyticsListener listener, EventTime eventTime, MediaItem mediaItem, int reason) {
   }

   public static void dispatchMetadata(AnalyticsListener listener, EventTime eventTime, Metadata metadata) {
   }

   public static void dispatchPlayWhenReadyChanged(AnalyticsListener listener, EventTime eventTime, boolean playWhenReady, int reason) {
   }

   public static void dispatchPlaybackParametersChanged(AnalyticsListener listener, EventTime eventTime, PlaybackParameters playbackParameters) {
   }

   public static void dispatchRepeatModeChanged(AnalyticsListener listener, EventTime eventTime, int repeatMode) {
   }

   public static void dispatchShuffleModeChanged(AnalyticsListener listener, EventTime eventTime, int mode) {
   }

   /**
    * The playback exception is neither rethrown nor forwarded.
    */
   public static void dispatchPlayerError(AnalyticsListener listener, EventTime eventTime, ExoPlaybackException error) {
   }

   public static void dispatchPlayerIdle(AnalyticsListener listener, EventTime eventTime) {
   }

   /**
    * Deprecated and empty, as is dispatchPlaybackStateChanged below, so state changes from either
    * path do not reach the listener.
    */
   @Deprecated
   public static void dispatchPlayerStateChangedLegacy(AnalyticsListener listener, EventTime eventTime, boolean playWhenReady, int playbackState) {
   }

   public static void dispatchPlaybackStateChanged(AnalyticsListener listener, EventTime eventTime, int state) {
   }

   public static void dispatchRenderedFirstFrame(AnalyticsListener listener, EventTime eventTime, Surface surface) {
   }

   public static void dispatchPlaybackSuppressionChanged(AnalyticsListener listener, EventTime eventTime, int reason) {
   }

   /**
    * This helper and the non-deprecated seek-processed helper below both have empty bodies, so
    * either gives the same result.
    */
   @Deprecated
   public static void dispatchSeekProcessedLegacy(AnalyticsListener listener, EventTime eventTime) {
   }

   public static void dispatchSeekProcessed(AnalyticsListener listener, EventTime eventTime) {
   }

   public static void dispatchSkipSilenceChanged(AnalyticsListener listener, EventTime eventTime, boolean skipSilenceEnabled) {
   }

   public static void dispatchCues(AnalyticsListener listener, EventTime eventTime, List cues) {
   }

   /**
    * This helper and the fuller dispatchVideoSizeChanged further down both drop their dimensions
    * without calling the listener.
    */
   public static void dispatchVideoSizeChangedBasic(AnalyticsListener listener, EventTime eventTime, int width, int height) {
   }

   public static void dispatchAudioSessionId(AnalyticsListener listener, EventTime eventTime, int audioSessionId) {
   }

   public static void dispatchTracksChanged(AnalyticsListener listener, EventTime eventTime, TrackGroupArray trackGroups, TrackSelectorResult trackSelections) {
   }

   /**
    * Decoder names and initialization durations are accepted here and by the video counterpart
    * without being used.
    */
   public static void dispatchAudioDecoderInitialized(AnalyticsListener listener, EventTime eventTime, String decoderName, long initializationDurationMs) {
   }

   public static void dispatchAudioDecoderReleased(AnalyticsListener listener, EventTime eventTime, String decoderName) {
   }

   public static void dispatchAudioDisabled(AnalyticsListener listener, EventTime eventTime, DecoderCounters counters) {
   }

   public static void dispatchVideoDecoderInitialized(AnalyticsListener listener, EventTime eventTime, String decoderName, long initializationDurationMs) {
   }

   public static void dispatchAudioEnabled(AnalyticsListener listener, EventTime eventTime, DecoderCounters counters) {
   }

   public static void dispatchVideoDecoderReleased(AnalyticsListener listener, EventTime eventTime, String decoderName) {
   }

   public static void dispatchDroppedFrames(AnalyticsListener listener, EventTime eventTime, long totalOffsetUs, int frameCount) {
   }

   public static void dispatchVideoDisabled(AnalyticsListener listener, EventTime eventTime, DecoderCounters counters) {
   }

   /**
    * Unlike dispatchAudioInputFormat, this legacy variant does not forward the format.
    */
   @Deprecated
   public static void dispatchAudioInputFormatLegacy(AnalyticsListener listener, EventTime eventTime, Format format) {
   }

   public static void dispatchVideoEnabled(AnalyticsListener listener, EventTime eventTime, DecoderCounters counters) {
   }

   /**
    * Unlike dispatchVideoInputFormat, the format passed here never reaches
    * onVideoInputFormatChanged.
    */
   @Deprecated
   public static void dispatchVideoInputFormatLegacy(AnalyticsListener listener, EventTime eventTime, Format format) {
   }

   public static void dispatchVideoSizeChanged(AnalyticsListener listener, EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
   }

   public static void dispatchVolumeChanged(AnalyticsListener listener, EventTime eventTime, float volume) {
   }

   public static void dispatchAudioPositionAdvancing(AnalyticsListener listener, EventTime eventTime, long playoutStartSystemTimeMs) {
   }

   /**
    * Errors passed here and to dispatchDrmSessionError are dropped, and no exception propagates.
    */
   public static void dispatchAudioDecoderError(AnalyticsListener listener, EventTime eventTime, Exception error) {
   }

   public static void dispatchAudioUnderrun(AnalyticsListener listener, EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
   }

   public static void dispatchVideoFrameProcessed(AnalyticsListener listener, EventTime eventTime, int count, long firstValue, long secondValue) {
   }

   /**
    * The legacy decoder helpers take a track type ahead of the usual arguments, yet none of the
    * four uses it.
    */
   @Deprecated
   public static void dispatchAudioDecoderEnabledLegacy(AnalyticsListener listener, EventTime eventTime, int trackType, DecoderCounters counters) {
   }

   @Deprecated
   public static void dispatchVideoDecoderEnabledLegacy(AnalyticsListener listener, EventTime eventTime, int trackType, DecoderCounters counters) {
   }

   @Deprecated
   public static void dispatchVideoDecoderInitializedLegacy(AnalyticsListener listener, EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
   }

   @Deprecated
   public static void dispatchVideoInputFormatChangedLegacy(AnalyticsListener listener, EventTime eventTime, int trackType, Format format) {
   }

   public static void dispatchMediaLoadData(AnalyticsListener listener, EventTime eventTime, MediaLoadData mediaLoadData) {
   }

   /**
    * None of the DRM helpers, from session acquisition to release, call the listener.
    */
   public static void dispatchDrmSessionAcquired(AnalyticsListener listener, EventTime eventTime) {
   }

   public static void dispatchDrmKeysLoaded(AnalyticsListener listener, EventTime eventTime) {
   }

   public static void dispatchDrmKeysRemoved(AnalyticsListener listener, EventTime eventTime) {
   }

   public static void dispatchDrmSessionReleased(AnalyticsListener listener, EventTime eventTime) {
   }

   public static void dispatchDrmSessionError(AnalyticsListener listener, EventTime eventTime, Exception error) {
   }

   public static void dispatchDrmKeysRestored(AnalyticsListener listener, EventTime eventTime) {
   }

   public static void dispatchDroppedVideoFrames(AnalyticsListener listener, EventTime eventTime, int droppedFrames, long elapsedMs) {
   }

   /**
    * Takes a Timeline and an Events bundle in place of an EventTime, and does nothing with them.
    */
   public static void dispatchEvents(AnalyticsListener listener, Timeline timeline, AnalyticsListener.Events events) {
   }

   /**
    * Empty, so isPlaying changes are not reported.
    */
   public static void dispatchIsPlayingChanged(AnalyticsListener listener, EventTime eventTime, boolean isPlaying) {
   }

   /**
    * As with the other load helpers, the cancellation data is ignored.
    */
   public static void dispatchLoadCanceled(AnalyticsListener listener, EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
   }
}
