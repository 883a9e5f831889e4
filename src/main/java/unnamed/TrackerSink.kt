package unnamed

import java.util.Collections

/** The record of one video: measured values and event timestamps, by key. */
class TrackerSink {

    private val values: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())
    private val events: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap())

    fun putValue(key: String, value: Any?) {
        values[key] = value
    }

    fun putEvent(key: String, value: Any?) {
        events[key] = value
    }

    fun putString(key: String, value: String?) {
        values[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T? = values[key] as T?

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    /** The events and the values (a value wins over an event of the same key), nulls left out. */
    fun toMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        for (source in listOf(events, values)) {
            synchronized(source) { source.forEach { (key, value) -> if (value != null) map[key] = value } }
        }
        return map
    }
}
