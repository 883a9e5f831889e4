package unnamed

import android.content.res.Resources

/**
 * Sizes laid out for the design screen (375 x 667 dp) scaled to this screen's height, for gaps
 * that should keep their share of the screen (the empty profile's top margin).
 */
class LayoutAdapter private constructor() {

    /** [designDp] scaled by screen height over the design height, at least [minDp]; in pixels. */
    fun adaptHeight(designDp: Int, minDp: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        val screenDp = metrics.heightPixels / metrics.density
        val scaled = designDp * screenDp / DESIGN_HEIGHT_DP
        return (maxOf(scaled, minDp.toFloat()) * metrics.density).toInt()
    }

    companion object {
        private const val DESIGN_HEIGHT_DP = 667f

        @JvmStatic
        val instance: LayoutAdapter by lazy { LayoutAdapter() }
    }
}
