package com.dorririo.matuan.ui.media.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.SeekBar

/**
 * A wider touch area for a thin seek bar: touches on this layout are handed to the seek bar at the
 * same horizontal place, centred on its height.
 */
class MockSeekBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var seekBar: SeekBar? = null

    fun setSeekBar(seekBar: SeekBar?) {
        this.seekBar = seekBar
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bar = seekBar ?: return super.onTouchEvent(event)
        val location = IntArray(2)
        val barLocation = IntArray(2)
        getLocationOnScreen(location)
        bar.getLocationOnScreen(barLocation)
        val x = event.x + location[0] - barLocation[0]
        val forwarded = MotionEvent.obtain(
            event.downTime, event.eventTime, event.action,
            x, bar.height / 2f, event.metaState
        )
        val handled = bar.onTouchEvent(forwarded)
        forwarded.recycle()
        return handled
    }
}
