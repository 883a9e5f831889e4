/*
 * Immutable holder of a Long, readable only through getValue.
 */
package unnamed

class LongValue(private val myValue: Long) {

    fun getValue(): Long {
        return myValue
    }
}
