/*
 * Singleton whose only member gives JSBridge as its string form.
 */
package unnamed

object JsBridge {
    override fun toString(): String = "JSBridge"
}
