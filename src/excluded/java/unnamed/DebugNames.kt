/*
 * Debug string helpers: a simple class name, a hex identity hash, and a Resumable description that
 * falls back to the class name if toString throws.
 */
package unnamed

internal fun Any.className(): String = javaClass.simpleName

internal fun Any.identityHashHex(): String = Integer.toHexString(System.identityHashCode(this))

fun Resumable<*>.safeToString(): String = if (this is DispatchedResumable) toString() else
    try {
        "$this@${identityHashHex()}"
    } catch (e: Throwable) {
        "${this::class.java.name}@${identityHashHex()}"
    }
