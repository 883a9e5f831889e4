/*
 * Declares ni3 as a sealed class with no members, so its subclasses must live in this package and
 * module.
 */
package unnamed

sealed class ni3
