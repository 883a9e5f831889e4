package unnamed

/** Number formatting for counts shown on screen. */
object NumberUtils {

    /**
     * A count as shown under posts and reviews: below 10000 the number itself, from 10000 on
     * the count in ten-thousands with one decimal and a "w" ("1.2w"; "3w" when the decimal is 0).
     */
    @JvmStatic
    fun formatCount(count: Long): String {
        if (count < 10000) return count.toString()
        val tenths = count / 1000
        return if (tenths % 10 == 0L) "${tenths / 10}w" else "${tenths / 10}.${tenths % 10}w"
    }
}
