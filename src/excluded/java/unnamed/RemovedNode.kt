/*
 * Holder for a LinkedNode that prints as Removed[node].
 */
package unnamed

internal class RemovedNode(
        @JvmField val node: LinkedNode
) {
    override fun toString(): String = "Removed[$node]"
}
