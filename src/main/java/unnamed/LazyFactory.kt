/*
 * Builds Lazy values from the standard library's internal implementations, which the file-level
 * suppression lets this code reach. The mode chooses locked, publication-safe or unsynchronized
 * initialization, and lazySynchronized is the locked shortcut.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

object LazyFactory {
    @JvmStatic
    public fun <T> createLazy(mode : LazyThreadSafetyMode, initializer: () -> T) : Lazy<T> =
        when (mode) {
            LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazyImpl(initializer)
            LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazyImpl(initializer)
            LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
        }

    @JvmStatic
    public fun <T> lazySynchronized(initializer: () -> T) : Lazy<T> =
        SynchronizedLazyImpl(initializer)
}
