/*
 * Static entry points for Java callers. Int and Long go through the deprecated java.lang
 * constructors, so each call creates a new object. Boolean is returned as a nullable Kotlin
 * Boolean instead.
 */
package unnamed

/**
 * Wraps primitive values in their boxed types.
 */
object BoxingUtils{

    @JvmStatic
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
    fun boxInt(value: Int): java.lang.Integer{
        return java.lang.Integer(value)
    }

    @JvmStatic
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
    fun boxLong(value: Long): java.lang.Long{
        return java.lang.Long(value)
    }

    @JvmStatic
    fun boxBoolean(value: Boolean): Boolean?{
        return value
    }

}
