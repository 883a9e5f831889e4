/*
 * Wraps one value and bases equality, hash code and text on it, while subclasses supply transform.
 */
package unnamed

abstract class ValueHolder2<T>(open val value: T) {
    abstract fun transform(typeConstructor: xc3): it3

    override fun equals(other: Any?): Boolean = this === other || value == (other as? ValueHolder2<*>)?.value

    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = value.toString()
}
