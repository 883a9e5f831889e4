package unnamed

import java.util.concurrent.atomic.AtomicLong

/**
 * The delay, in milliseconds, before the monitoring SDK next uploads what it has stored.
 */
object InsightTimer {
    private val value = AtomicLong(0L)

    fun setValue(delayMillis: Long) {
        value.set(delayMillis)
    }

    fun currentValue(): Long = value.get()
}
