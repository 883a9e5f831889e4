package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/**
 * Text tabs for a MagicIndicator CommonNavigator: one title per entry of [titles], drawn in the
 * normal colour and the selected colour (optionally bold), with a line under the selected title.
 * Sizes are in pixels; 0 keeps the default: [lineWidth] (0 = the title's width), [lineHeight]
 * (0 = 2dp), [textSize] (0 = 16sp), [padding] (left and right of each title), [lineRadius] and
 * [lineYOffset] (from the bottom).
 */
open class TabTitleAdapter(
    private val titles: Array<String>,
    private val lineWidth: Int,
    private val lineHeight: Int,
    private val textSize: Int,
    private val padding: Int,
    private val lineRadius: Int,
    private val lineYOffset: Int
) : CommonNavigatorAdapter() {

    private var gravity = Gravity.CENTER
    private var normalColor = android.R.color.darker_gray
    private var selectedColor = android.R.color.black
    var isBoldSelected = false
    private var showIndicator = true
    private var viewPager: ViewPager? = null

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    /** A colour resource. */
    fun setNormalColor(colorRes: Int) {
        normalColor = colorRes
    }

    /** A colour resource. */
    fun setSelectedColor(colorRes: Int) {
        selectedColor = colorRes
    }

    fun setShowIndicator(show: Boolean) {
        showIndicator = show
    }

    /** A tap on a title selects that page of [pager]. */
    fun bindViewPager(pager: ViewPager) {
        viewPager = pager
    }

    /** Rebuilds the titles from the current settings. */
    fun initialize() {
        notifyDataSetChanged()
    }

    override fun getCount(): Int = titles.size

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = TitleView(context)
        view.text = titles[index]
        view.gravity = gravity
        view.setPadding(padding, 0, padding, 0)
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        view.setTextColor(ContextCompat.getColor(context, normalColor))
        view.setOnClickListener {
            viewPager?.setCurrentItem(index) ?: view.onSelected(index, titles.size)
        }
        return view
    }

    override fun getIndicator(context: Context): IPagerIndicator? =
        if (showIndicator) LineIndicator(context) else null

    private inner class TitleView(context: Context) : TextView(context), IPagerTitleView {
        override fun onSelected(index: Int, totalCount: Int) {
            setTextColor(ContextCompat.getColor(context, selectedColor))
            typeface = if (isBoldSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            setTextColor(ContextCompat.getColor(context, normalColor))
            typeface = Typeface.DEFAULT
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        }

        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        }
    }

    private inner class LineIndicator(context: Context) : View(context), IPagerIndicator {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, selectedColor)
        }
        private var positions: List<PositionData> = emptyList()
        private var selected = 0

        override fun onDraw(canvas: Canvas) {
            val data = positions.getOrNull(selected) ?: return
            val height = if (lineHeight > 0) lineHeight.toFloat() else 2 * resources.displayMetrics.density
            val center = (data.mLeft + data.mRight) / 2f
            val half = if (lineWidth > 0) lineWidth / 2f else (data.mRight - data.mLeft) / 2f
            val bottom = getHeight() - lineYOffset.toFloat()
            canvas.drawRoundRect(center - half, bottom - height, center + half, bottom,
                lineRadius.toFloat(), lineRadius.toFloat(), paint)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            selected = position
            invalidate()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPositionDataProvide(dataList: List<PositionData>) {
            positions = dataList
            invalidate()
        }
    }
}
