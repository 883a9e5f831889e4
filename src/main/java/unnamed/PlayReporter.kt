package unnamed

/**
 * Playback and viewing reports of the media screens, sent through EventTracker: play start and
 * stop of the inline player, seeks, one play span of the media pager, and the time an image was
 * viewed. Times are milliseconds.
 */
object PlayReporter {

    /** Inline player started [mediaId] at [position] of [duration]; [fullScreen] 1 is full screen. */
    @JvmStatic
    fun reportStart(mediaId: Long, position: Long, duration: Long, time: Long, fullScreen: Int, extraJson: String) {
        val map = HashMap<String, Any>()
        map["mid"] = mediaId
        map["position"] = position
        map["duration"] = duration
        map["time"] = time
        map["full_screen"] = fullScreen
        map["extra"] = extraJson
        EventTracker.track("play", "video", "start", "other", "other", map)
    }

    /** Inline player stopped at [current]; [source] 1 is the end of the media, 0 a pause or a switch. */
    @JvmStatic
    fun reportStop(current: Long, time: Long, source: Int, duration: Long, extraJson: String) {
        val map = HashMap<String, Any>()
        map["position"] = current
        map["time"] = time
        map["source"] = source
        map["duration"] = duration
        map["extra"] = extraJson
        EventTracker.track("play", "video", "stop", "other", "other", map)
    }

    @JvmStatic
    fun reportSeek(position: Long) {
        val map = HashMap<String, Any>()
        map["position"] = position
        EventTracker.track("play", "video", "seek", "other", "other", map)
    }

    /**
     * One play span in the media pager: from [startPosition] of [duration], between [startTime]
     * and [endTime], of which [playedMillis] were spent playing; [finished] 1 when the media
     * played to its end.
     */
    @JvmStatic
    fun report(
        mediaId: Long, startPosition: Long, duration: Long, startTime: Long, endTime: Long,
        playedMillis: Long, from: String, finished: Int, reportJson: String?, fromPage: String
    ) {
        val map = HashMap<String, Any>()
        map["mid"] = mediaId
        map["position"] = startPosition
        map["duration"] = duration
        map["start_time"] = startTime
        map["end_time"] = endTime
        map["play_time"] = playedMillis
        map["finished"] = finished
        reportJson?.let { map["extra"] = it }
        EventTracker.track("play", "media", "video", fromPage, from, map)
    }

    /** An image (or GIF) of the media pager was viewed from [startTime] to [endTime]. */
    @JvmStatic
    fun reportView(mediaId: Long, startTime: Long, endTime: Long, from: String, fromPage: String, reportJson: String?) {
        val map = HashMap<String, Any>()
        map["mid"] = mediaId
        map["start_time"] = startTime
        map["end_time"] = endTime
        reportJson?.let { map["extra"] = it }
        EventTracker.track("view", "media", "image", fromPage, from, map)
    }
}
