/*
 * A ViewPager whose touch handlers catch any IllegalArgumentException thrown by the base
 * ViewPager, print its stack trace and return false, so the failing event is dropped instead of
 * crashing.
 */
package com.dorririo.matuan.ui.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class FixedViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Swallows the IllegalArgumentException that ViewPager may throw while handling touches.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Uses the same guard as the intercept path; returning false reports the event as not
     * consumed.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }
}
