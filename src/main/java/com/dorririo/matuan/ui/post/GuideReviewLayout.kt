/*
 * Frame layout that inflates the review light-guide layout into itself in both constructors. It
 * holds an optional TabListener supplied by callers.
 */
package com.dorririo.matuan.ui.post

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dorririo.matuan.R
import unnamed.TabListener

class GuideReviewLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.layout_review_light_guide, this);
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.layout_review_light_guide, this);
    }

    /**
     * Null until setonClickResult or a direct assignment sets it.
     */
    var listener: TabListener? = null

    fun setonClickResult(listener: TabListener) {
        this.listener = listener;
    }
}
