/*
 * Wraps a class loader as a key without keeping it reachable: equals compares the weakly held
 * loaders by reference, and the hash is the identity hash taken at construction, so it stays fixed
 * after the loader is collected.
 */
package unnamed

import java.lang.ref.WeakReference

/**
 * Key that holds a class loader weakly and compares it by identity.
 */
class ClassLoaderKey(loader: ClassLoader) {
    @JvmField
    val loaderRef: WeakReference<ClassLoader> = WeakReference(loader)
    @JvmField
    val identityHash: Int = System.identityHashCode(loader)
    fun attachLoader(loader: ClassLoader) {}
    override fun equals(other: Any?): Boolean {
        return other is ClassLoaderKey && loaderRef.get() === other.loaderRef.get()
    }

    override fun hashCode(): Int {
        return identityHash
    }

    override fun toString(): String {
        val loader = loaderRef.get()
        return loader?.toString() ?: "<null>"
    }
}
