/*
 * A named item that also carries one arbitrary value, which may be null.
 */
package unnamed

interface ValueHolder : NamedItem {
    val value: Any?
}
