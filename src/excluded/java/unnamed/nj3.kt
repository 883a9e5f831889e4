/*
 * Declares an interface whose implementers expose a read-only name of type cn3.
 */
package unnamed

interface nj3 {
    val name: cn3
}
