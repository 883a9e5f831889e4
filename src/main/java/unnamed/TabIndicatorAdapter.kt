package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/**
 * The text tabs of a CommonNavigator over a ViewPager: one title per page, drawn in the normal or
 * the selected colour (colour resources), the selected one optionally bold, each with an optional
 * count after it (setTitleCount; a count of 0 shows a red dot, a negative one or none the bare
 * title). The indicator is a line of indicatorWidth by indicatorHeight pixels, indicatorOffset
 * pixels above the bottom, centred under the selected title; a height of 0 draws none. A tapped title selects its page of
 * the attached ViewPager.
 */
open class TabIndicatorAdapter(
    private val titles: Array<String>,
    private val paddingLeft: Int,
    private val paddingRight: Int,
    private val indicatorWidth: Int,
    private val indicatorOffset: Int,
    private val indicatorHeight: Int,
    private val indicatorColor: Int,
) : CommonNavigatorAdapter() {

    private var textGravity = Gravity.CENTER
    private var normalColor = 0
    private var selectedColor = 0
    private var selectedBold = false
    private var textSize = 16f
    private val counts = HashMap<String, Int>()
    private var viewPager: ViewPager? = null

    fun setTextGravity(gravity: Int) {
        textGravity = gravity
    }

    fun setNormalColor(colorRes: Int) {
        normalColor = colorRes
    }

    fun setSelectedColor(colorRes: Int) {
        selectedColor = colorRes
    }

    fun setSelectedBold(bold: Boolean) {
        selectedBold = bold
    }

    fun setTextSize(size: Float) {
        textSize = size
    }

    fun setTitleCount(title: String, count: Int) {
        counts[title] = count
        notifyDataSetChanged()
    }

    fun attachTo(pager: ViewPager) {
        viewPager = pager
    }

    fun detach() {
        viewPager = null
    }

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val title = titles[index]
        val count = counts[title] ?: -1
        return TitleView(context).apply {
            text = when {
                count > 0 -> "$title $count"
                count == 0 -> SpannableString("$title•").apply { setSpan(ForegroundColorSpan(Color.RED), title.length, length, 0) }
                else -> title
            }
            gravity = textGravity
            textSize = this@TabIndicatorAdapter.textSize
            setPadding(this@TabIndicatorAdapter.paddingLeft, 0, this@TabIndicatorAdapter.paddingRight, 0)
            setOnClickListener { viewPager?.currentItem = index }
        }
    }

    override fun getIndicator(context: Context): IPagerIndicator? =
        if (indicatorHeight > 0) LineIndicator(context) else null

    private fun colorOf(context: Context, colorRes: Int): Int =
        if (colorRes == 0) 0xFF333333.toInt() else ContextCompat.getColor(context, colorRes)

    private inner class TitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {

        override fun onSelected(index: Int, totalCount: Int) {
            setTextColor(colorOf(context, selectedColor))
            typeface = if (selectedBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            setTextColor(colorOf(context, normalColor))
            typeface = Typeface.DEFAULT
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
    }

    private inner class LineIndicator(context: Context) : View(context), IPagerIndicator {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = indicatorColor }
        private var positions: List<PositionData> = emptyList()
        private var selected = 0

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            selected = position
            invalidate()
        }

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPositionDataProvide(dataList: List<PositionData>) {
            positions = dataList
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val data = positions.getOrNull(selected) ?: return
            val center = (data.mLeft + data.mRight) / 2f
            val bottom = (height - indicatorOffset).toFloat()
            canvas.drawRect(center - indicatorWidth / 2f, bottom - indicatorHeight, center + indicatorWidth / 2f, bottom, paint)
        }
    }
}
