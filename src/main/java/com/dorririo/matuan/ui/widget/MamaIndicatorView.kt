/*
 * Draws a horizontally centered row of rounded dots, one per page, with the current page in the
 * selected color. updateIndicator stores the count and position and requests a redraw. onDraw lays
 * the dots out from the top edge on every pass and reuses one rect and one paint. Nothing is drawn
 * for one page or none.
 */
package com.dorririo.matuan.ui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class MamaIndicatorView : View {

    private var pageCount: Int = 0
    private var currentIndex: Int = 0

    /**
     * These literals exceed the Int range, so Kotlin types them as Long; toInt() keeps the ARGB
     * bits when they are assigned to the paint.
     */
    private var selectedColor = 0xFFFA7299
    private var normalColor = 0x80FFFFFF

    /**
     * Sizes use the system display metrics rather than the view's context, and are truncated to
     * whole pixels.
     */
    private val dotSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt()
    private val dotWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
    private val dotHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
    /**
     * Integer half of the dot height; at density 3 the dots are 15px and the radius is 7, so each
     * dot is nearly a circle.
     */
    private val cornerRadius = dotHeight / 2

    private var rect: RectF? = RectF()
    private var paint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context ) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun updateIndicator(totalCount: Int, currentPosition: Int) {
        pageCount = totalCount
        // The position is not range-checked; an out-of-range value leaves every dot in the normal
        // color.
        currentIndex = currentPosition
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {

        if (pageCount <= 1) {
            return
        }

        val count = pageCount
        // With 4 pages at density 2, the dots are 10px and the gaps 12px, so the total is 40 + 36
        // = 76; in a 200px-wide view, drawing starts at 62.
        val totalWidth = count * dotWidth + (count - 1) * dotSpacing
        // This is negative when the dots are wider than the view, which pushes the first dots past
        // the left edge.
        var startOffsetX = (width - totalWidth) / 2

        for (index in 0 until count) {
            rect?.apply {
                val left = startOffsetX + index * (dotWidth + dotSpacing)
                this.left = left.toFloat()
                top = 0f
                right = left + dotWidth.toFloat()
                bottom = top + dotHeight.toFloat()

                if (index == currentIndex) {
                    paint?.color = selectedColor.toInt()
                } else {
                    paint?.color = normalColor.toInt()
                }

                paint?.let {
                    canvas?.drawRoundRect(this, cornerRadius.toFloat(), cornerRadius.toFloat(), it)
                }
            }
        }

    }
}
