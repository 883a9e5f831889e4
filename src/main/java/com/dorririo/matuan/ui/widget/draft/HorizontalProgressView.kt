/*
 * Draws a thin horizontal progress bar as a filled rectangle along the top edge of the view.
 * setProgress takes a percentage and stores it as a fraction. It then requests a redraw with
 * postInvalidate, which may be called from any thread. onDraw fills from the left edge to that
 * fraction of the width, with a height of strokeWidth, and draws nothing while progress is zero.
 */
package com.dorririo.matuan.ui.widget.draft

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

class HorizontalProgressView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0f
    /**
     * This is the bar height, 2dp converted to pixels, and it is used as the rectangle's bottom
     * edge.
     */
    private val strokeWidth: Float

    constructor(context: Context) : super(context) {
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = ContextCompat.getColor(context, R.color.CH_2)
        strokeWidth = Mama.dpToPx(2f)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = ContextCompat.getColor(context, R.color.CH_2)
        strokeWidth = Mama.dpToPx(2f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress > 0) {
            // For example, a width of 300px at progress 0.42 gives a 126px bar.
            canvas.drawRect(0f, 0f, (progress * width).roundToInt().toFloat(), strokeWidth, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setProgress(progress: Int) {
        // For example, 42 is stored as 0.42.
        this.progress = progress.toFloat() / 100
        postInvalidate()
    }
}
