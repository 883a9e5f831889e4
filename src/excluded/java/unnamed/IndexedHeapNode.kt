/*
 * Gives a node mutable slots for an integer index and for the NodeHeap holding it, which may be
 * null.
 */
package unnamed

interface IndexedHeapNode {
    var index: Int
    var heap: NodeHeap<*>?
}
