/*
 * Presents the keys of a BackingMap as a live mutable set. Size, lookups, iteration, single
 * removal and clear all go straight to the map, while adding is refused. Bulk removal and
 * retention first call ensureMutable on the map and then use the inherited SizedSet logic.
 */
package unnamed

internal class KeySetView<E : Any>(private val backingMap: BackingMap<E, *>) :
    SizedSet<E>(), MutableSet<E>, MutableSetMarker {
    override fun computeSize(): Int =backingMap.size

    override fun isEmpty(): Boolean =backingMap.isEmpty()

    override fun contains(element: E): Boolean =backingMap.containsKey(element)

    override fun iterator(): MutableIterator<E> =backingMap.keysIterator()

    /**
     * Both add and addAll throw UnsupportedOperationException on every call, since a key alone
     * carries no value for the map.
     */
    override fun add(element: E): Boolean =throw UnsupportedOperationException()

    /**
     * A change is reported only when removeKey returns zero or more; a negative result counts as
     * key not found.
     */
    override fun remove(element: E): Boolean =backingMap.removeKey(element) >= 0

    override fun clear() = backingMap.clear()

    override fun addAll(elements: Collection<E>): Boolean =throw UnsupportedOperationException()

    /**
     * ensureMutable runs before the inherited removal, so the check happens even when no element
     * matches.
     */
    override fun removeAll(elements: Collection<E>): Boolean {
        backingMap.ensureMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backingMap.ensureMutable()
        return super.retainAll(elements)
    }
}
