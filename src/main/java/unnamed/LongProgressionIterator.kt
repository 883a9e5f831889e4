package unnamed

import java.util.NoSuchElementException

/**
 * Yields values from first toward last, moving by step each time and including last.
 */
class LongProgressionIterator(first: Long, @JvmField val last: Long, @JvmField val step: Long) : LongIterator() {

    @JvmField
    var hasNextElement = if (step > 0) first <= last else first >= last
    @JvmField
    var next = if (hasNextElement) first else last

    override fun hasNext(): Boolean = hasNextElement

    override fun nextLong(): Long {
        val value = next
        // Reaching last ends iteration without adding step, which avoids overflow at the Long
        // limits; for example, 1, 5, 2 yields 1, 3, 5.
        if (value == last) {
            if (!hasNextElement) throw NoSuchElementException()
            hasNextElement = false
        }
        else {
            next += step
        }
        return value
    }
}
