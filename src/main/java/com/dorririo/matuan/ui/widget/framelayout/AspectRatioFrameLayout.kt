package com.dorririo.matuan.ui.widget.framelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout that sizes itself to [aspectRatio] (width / height). [resizeMode] says which side
 * follows the other: 0 shrinks one side to fit, 1 keeps the width, 2 keeps the height. An aspect
 * ratio of 0 (the default) leaves the measured size alone.
 */
open class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var aspectRatio = 0f
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    var resizeMode = 0
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0f) {
            return
        }
        var width = measuredWidth
        var height = measuredHeight
        when (resizeMode) {
            1 -> height = (width / aspectRatio).toInt()
            2 -> width = (height * aspectRatio).toInt()
            else -> {
                if (height == 0 || width.toFloat() / height > aspectRatio) {
                    width = (height * aspectRatio).toInt()
                } else {
                    height = (width / aspectRatio).toInt()
                }
            }
        }
        if (width == measuredWidth && height == measuredHeight) {
            return
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
