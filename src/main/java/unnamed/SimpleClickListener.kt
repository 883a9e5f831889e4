package unnamed

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * A touch listener that turns a tap (a press released near where it started, before a long press)
 * into [onClick]; it takes every touch it is given.
 */
abstract class SimpleClickListener : View.OnTouchListener {

    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L

    abstract fun onClick(view: View)

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = event.eventTime
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                val moved = Math.abs(event.x - downX) > slop || Math.abs(event.y - downY) > slop
                val long = event.eventTime - downTime >= ViewConfiguration.getLongPressTimeout()
                if (!moved && !long) onClick(view)
            }
        }
        return true
    }
}
