/*
 * Immutable holder for a single Boolean value.
 */
package unnamed

class FlagHolder(val value : Boolean)
