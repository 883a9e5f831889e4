/*
 * Read-only list view whose size and elements come from delegate, each index passed through
 * delegateIndex first.
 */
package unnamed

open class DelegatingReadOnlyList<T>(protected val delegate: List<T>) : ReadOnlyListBase<T>() {
    override val size: Int
        get() = delegate.size

    override operator fun get(index: Int): T {
        return delegate[delegateIndex(index)]
    }
}
