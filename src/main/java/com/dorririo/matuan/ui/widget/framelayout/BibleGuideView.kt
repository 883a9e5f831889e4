/*
 * Draws a dark scrim over its whole area with a transparent circle of 28dp radius cut out at the
 * point given to setCenter. Drawing goes into an offscreen layer so the CLEAR mode erases only the
 * scrim, and restoring that layer composites the result over the views beneath.
 */
package com.dorririo.matuan.ui.widget.framelayout

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class BibleGuideView : View {
    lateinit var mPaint: Paint;
    private var clearMode: Xfermode? = null;
    /**
     * The centre starts at 0,0, so before setCenter the hole sits at the top-left corner.
     */
    private var centerX: Float = 0f;
    private var centerY: Float = 0f;
    private var radius: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 28f, Resources.getSystem().displayMetrics
    ).toInt();

    constructor(context: Context) : super(context) {
        mPaint = Paint();
        clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mPaint = Paint();
        clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    fun setCenter(x: Float, y: Float) {
        centerX = x;
        centerY = y;
        // invalidate schedules onDraw, so the hole moves on the next frame.
        invalidate();
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (mPaint == null) {
            mPaint = Paint(Paint.ANTI_ALIAS_FLAG);
        }
        val saveFlags = Canvas.ALL_SAVE_FLAG;
        val layerId = canvas?.saveLayer(
            0f, 0f, this.width.toFloat(), this.height.toFloat(), null, saveFlags
        )
        // Alpha 153 of 255 gives a 60% black fill.
        canvas?.drawColor(Color.argb(153, 0, 0, 0))
        // reset wipes all earlier settings, so anti-aliasing has to be set again after it.
        mPaint.reset();

        mPaint.isAntiAlias = true;
        // Punch a transparent circle through the dimmed layer
        mPaint.color = Color.RED;
        // CLEAR ignores the paint colour and zeroes every layer pixel under the circle; the mode
        // is removed right after the circle is drawn.
        mPaint.xfermode = clearMode;
        canvas?.drawCircle(centerX, centerY, radius.toFloat(), mPaint);
        mPaint.xfermode = null;
        if (layerId != null) {
            canvas?.restoreToCount(layerId)
        }
    }
}
