package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * Per-video records of network and playback timings, one [TrackerSink] for each video URL, and
 * the factory that wraps a video request's OkHttp events.
 */
class Tracker {

    private val sinks = ConcurrentHashMap<String, TrackerSink>()

    private var eventWrapperFactory: EventWrapperFactory? = null

    fun getEventWrapperFactory(): EventWrapperFactory? = eventWrapperFactory

    /** The record of the video at [url]; null when none is kept for it. */
    fun sink(url: String?): TrackerSink? = url?.let { sinks[it] }

    companion object {
        @JvmStatic
        val instance = Tracker()
    }
}
