/*
 * Contract with a release action and a size query, both left to implementers.
 */
package unnamed

interface TaskHandle {
    fun release()
    fun size(): Int
}
