/*
 * Base set that recomputes its size on every read by calling computeSize, which each subclass
 * supplies.
 */
package unnamed

internal abstract class SizedSet<E> : java.util.AbstractSet<E>(), Set<E> {
    abstract fun computeSize(): Int

    override val size: Int
        get() = computeSize()
}
