/*
 * Abstract Collection of Any that adds no members; subclasses implement everything.
 */
package unnamed

abstract class ObjectCollection : Collection<Any> {
}
