/*
 * Singleton whose only behaviour is printing as kotlin.Unit.
 */
package unnamed

object UnitMarker {
    override fun toString() = "kotlin.Unit"
}
