/*
 * Passes each text given to setText through SpaceHeightSpan.buildWithSpaceHeight with a block
 * spacing, six dp in pixels by default, before handing the result to the superclass.
 */
package com.dorririo.matuan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.dorririo.matuan.sixDpInPx
import unnamed.SpaceHeightSpan
import androidx.appcompat.widget.AppCompatTextView

class BlockSpaceTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var blockSpacing: Float = sixDpInPx()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // The superclass constructor can call setText before this class's property initializers
        // run, while blockSpacing still holds 0f, so a zero value falls back to sixDpInPx().
        val spacing = if (blockSpacing == 0f) sixDpInPx() else blockSpacing
        val spanText = SpaceHeightSpan.buildWithSpaceHeight(text, spacing)
        super.setText(spanText, type)
    }
}
