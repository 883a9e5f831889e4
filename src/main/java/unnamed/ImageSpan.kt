package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan as PlatformImageSpan

/**
 * An icon drawn in text (the follow and official badges next to names) with padding around it,
 * aligned to the bottom of the line like the platform ImageSpan.
 */
class ImageSpan(context: Context, resourceId: Int) : PlatformImageSpan(context, resourceId) {

    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val bounds = drawable.bounds
        if (fm != null) {
            fm.ascent = -(bounds.bottom + paddingTop + paddingBottom)
            fm.descent = 0
            fm.top = fm.ascent
            fm.bottom = 0
        }
        return paddingLeft + bounds.right + paddingRight
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val icon = drawable
        canvas.save()
        canvas.translate(x + paddingLeft, (bottom - paddingBottom - icon.bounds.bottom).toFloat())
        icon.draw(canvas)
        canvas.restore()
    }
}
