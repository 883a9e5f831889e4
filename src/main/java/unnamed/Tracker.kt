package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * Per-video records of network and playback timings, one [TrackerSink] for each video URL, and
 * the factory that wraps a video request's OkHttp events.
 */
class Tracker {

    private val sinks = ConcurrentHashMap<String, TrackerSink>()

    @Volatile
    private var eventWrapperFactory: EventWrapperFactory? = null

    fun getEventWrapperFactory(): EventWrapperFactory? = eventWrapperFactory

    /** Installed where the app starts its monitoring (CrashDelegate.initSdks). */
    fun setEventWrapperFactory(factory: EventWrapperFactory?) {
        eventWrapperFactory = factory
    }

    /** The record of the video at [url]; null when none is kept for it. */
    fun sink(url: String?): TrackerSink? = url?.let { sinks[it] }

    /**
     * Starts a record for the video [videoId] at [url], while the monitoring is on: its requests
     * and its playback are recorded there until [report].
     */
    fun track(videoId: Long, url: String) {
        if (eventWrapperFactory == null) return
        sinks[url] = TrackerSink().apply {
            putValue("video_id", videoId)
            putValue("video_url", url)
        }
    }

    /** Ends the record of the video at [url] and hands what it holds to the factory's report. */
    fun report(url: String?) {
        val sink = url?.let { sinks.remove(it) } ?: return
        eventWrapperFactory?.report(sink.toMap())
    }

    companion object {
        @JvmStatic
        val instance = Tracker()
    }
}
