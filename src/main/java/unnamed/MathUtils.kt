package unnamed

/** Small number helpers. */
object MathUtils {

    /** The larger of [a] and [b]. */
    @JvmStatic
    fun max(a: Int, b: Int): Int = if (a >= b) a else b

    /** The larger of [a] and [b]. */
    @JvmStatic
    fun max(a: Float, b: Float): Float = kotlin.math.max(a, b)
}
