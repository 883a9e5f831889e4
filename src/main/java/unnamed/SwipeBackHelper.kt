package unnamed

import android.app.Activity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlin.math.abs

/**
 * Swipe from a screen edge to go back. It watches the touches of the activity's window; a
 * horizontal drag that starts at the set edge moves the content through the drawer, and a drag
 * past a third of the width (or a fling) calls the listener.
 */
class SwipeBackHelper private constructor(private val activity: Activity) {

    private val base: Window.Callback = activity.window.callback
    private val callback = object : Window.Callback by base {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean =
            onTouch(event) || base.dispatchTouchEvent(event)
    }
    private val config = ViewConfiguration.get(activity)
    private val edgeSize = activity.resources.displayMetrics.density * 20
    private var direction = EDGE_LEFT
    private var drawer: SwipeBackDrawer? = null
    private var listener: SwipeListener? = null
    private var velocity: VelocityTracker? = null
    private var tracking = false
    private var dragging = false
    private var downX = 0f
    private var downY = 0f
    private var offset = 0f

    init {
        activity.window.callback = callback
    }

    /** The edge a swipe starts from: EDGE_LEFT (1) or EDGE_RIGHT (2). */
    fun setDirection(direction: Int): SwipeBackHelper = apply { this.direction = direction }

    fun setDrawer(drawer: SwipeBackDrawer): SwipeBackHelper = apply { this.drawer = drawer }

    fun setSwipeListener(listener: SwipeListener): SwipeBackHelper = apply { this.listener = listener }

    private fun content(): View? = activity.findViewById<View>(android.R.id.content)

    private fun onTouch(event: MotionEvent): Boolean {
        val content = content() ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                tracking = if (direction == EDGE_RIGHT) x >= content.width - edgeSize else x <= edgeSize
                dragging = false
                downX = x
                downY = event.y
                if (tracking) {
                    velocity?.recycle()
                    velocity = VelocityTracker.obtain()
                    velocity?.addMovement(event)
                }
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!tracking) return false
                velocity?.addMovement(event)
                val dx = event.x - downX
                val shift = if (direction == EDGE_RIGHT) -dx else dx
                if (!dragging) {
                    if (shift <= config.scaledTouchSlop || abs(dx) <= abs(event.y - downY)) {
                        if (abs(event.y - downY) > config.scaledTouchSlop) tracking = false
                        return false
                    }
                    dragging = true
                    // The views below stop seeing this gesture.
                    val cancel = MotionEvent.obtain(event)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    base.dispatchTouchEvent(cancel)
                    cancel.recycle()
                }
                offset = shift.coerceIn(0f, content.width.toFloat())
                drawer?.draw(content, if (direction == EDGE_RIGHT) -offset else offset)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = dragging
                tracking = false
                dragging = false
                if (!wasDragging) return false
                velocity?.addMovement(event)
                velocity?.computeCurrentVelocity(1000)
                val vx = (velocity?.xVelocity ?: 0f) * if (direction == EDGE_RIGHT) -1 else 1
                velocity?.recycle()
                velocity = null
                val done = event.actionMasked == MotionEvent.ACTION_UP &&
                    (offset > content.width / 3f || vx > config.scaledMinimumFlingVelocity * 4)
                offset = 0f
                drawer?.draw(content, 0f)
                if (done) listener?.onSwipe(direction)
                return true
            }
        }
        return dragging
    }

    private fun detach() {
        if (activity.window.callback === callback) activity.window.callback = base
        velocity?.recycle()
        velocity = null
    }

    companion object {
        const val EDGE_LEFT = 1
        const val EDGE_RIGHT = 2

        private val helpers = WeakHashMap<Activity, WeakReference<SwipeBackHelper>>()

        /** The activity's helper, made on first call; null once the activity is finishing without one. */
        @JvmStatic
        fun get(activity: Activity): SwipeBackHelper? {
            helpers[activity]?.get()?.let { return it }
            if (activity.isFinishing || activity.window == null) return null
            return SwipeBackHelper(activity).also { helpers[activity] = WeakReference(it) }
        }

        @JvmStatic
        fun release(activity: Activity) {
            helpers.remove(activity)?.get()?.detach()
        }
    }
}
