/*
 * Offers a mutable list over a backing list, translating the caller's index on every get, set,
 * removeAt and add. Size and clear go straight to the backing list with no index mapping.
 */
package unnamed

/**
 * Mutable list view that maps every position through [ListPositions] before accessing the delegate list.
 */
internal class ListWrapper<E>(private val delegate: MutableList<E>) : AbstractMutableList<E>() {
    override val size: Int
        get() = delegate.size

    override fun get(index: Int): E = delegate[ListPositions.elementIndex(this, index)]

    override fun set(index: Int, element: E): E = delegate.set(ListPositions.elementIndex(this, index), element)

    override fun removeAt(index: Int): E = delegate.removeAt(ListPositions.elementIndex(this, index))

    override fun add(index: Int, element: E) {
        // Inserts go through insertionIndex rather than elementIndex, so the mapping of an insert
        // position can differ from the mapping used to reach an existing element.
        delegate.add(ListPositions.insertionIndex(this, index), element)
    }

    override fun clear() {
        delegate.clear()
    }
}
