/*
 * Small collection helpers: adding only non-null elements, sizing hash collections for an expected
 * element count, compacting a list, and mapping elements to indices.
 */
package unnamed

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

public fun <T> MutableCollection<T>.addIfNotNull(element: T?) {
    if (element != null) add(element)
}

/**
 * Sizes below 3 get 3; otherwise n + n/3 + 1, e.g. 6 gives 9, which holds 6 entries under the
 * default 0.75 load factor without resizing.
 */
internal fun expectedCapacity(expectedSize: Int): Int =
    if (expectedSize < 3) 3 else expectedSize + expectedSize / 3 + 1

/**
 * Empty gives the shared empty list and one element gives a new single list; larger lists are
 * trimmed and returned as the same instance.
 */
internal fun <T> ArrayList<T>.toListOrEmpty(): List<T> =
    when(size) {
        0 -> emptyList()
        1 -> listOf(single())
        else -> {
            trimToSize()
            this
        }
    }

internal fun <K> Iterable<K>.indexMap(): Map<K, Int> {
    val map = LinkedHashMap<K, Int>()
    var i = 0
    for (element in this) {
        // A repeated element keeps its first position but takes its last index, e.g. [a, b, a]
        // gives {a=2, b=1}.
        map[element] = i
        i++
    }
    return map
}

public fun <K, V> newHashMapWithCapacity(expectedSize: Int): HashMap<K, V> =
        HashMap<K, V>(expectedCapacity(expectedSize))

public fun <E> newHashSetWithCapacity(expectedSize: Int): HashSet<E> =
        HashSet<E>(expectedCapacity(expectedSize))

public fun <E> newLinkedHashSetWithCapacity(expectedSize: Int): LinkedHashSet<E> =
        LinkedHashSet<E>(expectedCapacity(expectedSize))
