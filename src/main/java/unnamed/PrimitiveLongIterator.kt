package unnamed

abstract class PrimitiveLongIterator : Iterator<Long> {
    /**
     * next is final, so boxing happens only here; subclasses implement nextLong.
     */
    final override fun next() = nextLong()

    /**
     * Returns the next element in the iteration without boxing.
     */
    abstract fun nextLong(): Long
}
