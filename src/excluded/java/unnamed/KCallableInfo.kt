/*
 * Describes a callable's modifiers, its signature text and a typed return value, along with
 * annotation, name and visibility traits.
 */
package unnamed

interface KCallableInfo<out T> : Annotated, Named, Visible {
    val isAbstract: Boolean
    val isOpen: Boolean
    val isExternal: Boolean
    val signature: String
    val returnValue: T
}
