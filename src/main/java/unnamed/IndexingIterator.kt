package unnamed

/**
 * Pairs each element with a zero-based index. Once the index overflows past Int.MAX_VALUE, next
 * throws before it reads from the wrapped iterator.
 */
class IndexingIterator<out T>(@JvmField val iterator: Iterator<T>) : Iterator<IndexedValue<T>> {
    @JvmField
    var index = 0
    public override fun hasNext(): Boolean = iterator.hasNext()
    public override fun next(): IndexedValue<T> {
        val current = index++
        if (current < 0) throw ArithmeticException("Index overflow")
        return IndexedValue(current, iterator.next())
    }
}
