/*
 * Resolves a class through this loader without initializing it, or returns null if absent.
 */
package unnamed

fun ClassLoader.loadClassOrNull(fqName: String): Class<*>? {
    var result: Class<*>? = null
    try {
        result = Class.forName(fqName , false, this)
    } catch (e: ClassNotFoundException) {
    }
    return result
}
