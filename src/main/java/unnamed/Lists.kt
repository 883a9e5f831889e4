package unnamed

import java.util.Collections

/** Reverses elements in the list.  */
fun <T> List<T>.reverse() {
    // Reverses in place; a list without set support throws UnsupportedOperationException.
    Collections.reverse(this)
}
