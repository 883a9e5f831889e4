package unnamed

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Text tabs over a ViewPager (MemberCollectActivity): one title per page in the normal colour, the
 * selected one in the selected colour (bold when [textBold]); a tap selects the attached pager's page.
 */
class TitleNavigatorAdapter(private val titles: Array<String>) : CommonNavigatorAdapter() {

    private var gravity = Gravity.CENTER
    private var normalColorRes = 0
    private var selectedColorRes = 0
    var textBold = false
    private var pager: ViewPager? = null

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun setNormalColor(colorRes: Int) {
        normalColorRes = colorRes
    }

    fun setSelectedColor(colorRes: Int) {
        selectedColorRes = colorRes
    }

    fun attachToPager(viewPager: ViewPager) {
        pager = viewPager
    }

    fun detach() {
        pager = null
    }

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return TitleView(context).apply {
            text = titles[index]
            gravity = this@TitleNavigatorAdapter.gravity
            setOnClickListener { pager?.currentItem = index }
        }
    }

    override fun getIndicator(context: Context): IPagerIndicator? = null

    private inner class TitleView(context: Context) : TextView(context), IPagerTitleView {
        init {
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, 0, pad, 0)
            textSize = 16f
        }

        private fun color(res: Int): Int = if (res != 0) ContextCompat.getColor(context, res) else currentTextColor

        override fun onSelected(index: Int, totalCount: Int) {
            setTextColor(color(selectedColorRes))
            typeface = if (textBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            setTextColor(color(normalColorRes))
            typeface = Typeface.DEFAULT
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
    }
}
