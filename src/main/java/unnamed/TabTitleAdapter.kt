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
    private var textSize: Int,
    private var padding: Int,
    private val lineRadius: Int,
    private val lineYOffset: Int
) : CommonNavigatorAdapter() {

    /** Titles with the default sizes. */
    constructor(titles: Array<String>) : this(titles, 0, 0, 0, 0, 0, 0)

    private var paddingTop = 0
    private var paddingEnd = -1
    private var paddingBottom = 0
    private var textSizeSp = 0f
    private var scaleEnabled = false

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

    /** Padding of each title, in pixels. */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = left
        paddingTop = top
        paddingEnd = right
        paddingBottom = bottom
    }

    /** Title text size, in sp. */
    fun setTextSize(sp: Int) {
        textSizeSp = sp.toFloat()
    }

    /** Same as [isBoldSelected]. */
    fun setBold(bold: Boolean) {
        isBoldSelected = bold
    }

    /** Whether the selected title is drawn larger (10%). */
    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun setShowIndicator(show: Boolean) {
        showIndicator = show
    }

    /** A tap on a title selects that page of [pager]. */
    fun bindViewPager(pager: ViewPager) {
        viewPager = pager
    }

    /** Drops the bound pager, so the adapter no longer holds it. */
    fun release() {
        viewPager = null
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
        view.setPadding(padding, paddingTop, if (paddingEnd >= 0) paddingEnd else padding, paddingBottom)
        if (textSizeSp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        } else if (textSize > 0) {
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
            if (scaleEnabled) {
                scaleX = 1.1f
                scaleY = 1.1f
            }
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            setTextColor(ContextCompat.getColor(context, normalColor))
            typeface = Typeface.DEFAULT
            scaleX = 1f
            scaleY = 1f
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
