/*
 * Callback notified with a tag and its new integer position.
 */
package unnamed

interface PositionListener {
    fun onPositionChanged(tag: TagModel, position: Int)
}
