package unnamed

import okhttp3.Call
import okhttp3.EventListener

/** Wraps a video request's OkHttp events, and reports a finished video's record. */
interface EventWrapperFactory {
    fun createHttpEventWrapper(call: Call): EventListener

    fun report(data: HashMap<String, Any>)
}
