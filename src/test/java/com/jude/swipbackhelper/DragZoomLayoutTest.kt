package com.jude.swipbackhelper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.dorririo.matuan.AppTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class DragZoomLayoutTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val layout = DragZoomLayout(activity)
    private val child = View(activity)
    private val heard = ArrayList<String>()

    init {
        layout.addView(child)
        activity.setContentView(layout)
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 1000, 1000)
        layout.setOnDraggedListener(object : DragZoomLayout.DragListener {
            override fun onDragStart() { if (heard.lastOrNull() != "start") heard.add("start") }
            override fun onDragEnd() { heard.add("end") }
        })
        layout.setOnTransformListener(object : ZoomLayout.OnTransformListener {
            override fun onTransformStart(status: ZoomLayout.Status) { heard.add("zoom start $status") }
            override fun onTransformEnd(status: ZoomLayout.Status) { heard.add("zoom end $status") }
        })
    }

    private fun drag(toY: Float, upAt: Long) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 100f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 500f, toY, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(0, upAt, MotionEvent.ACTION_UP, 500f, toY, 0))
    }

    @Test
    fun aLongDragDownShrinksTheChildAndZoomsOut() {
        layout.setDragEnable(true)
        drag(600f, 60)

        assertEquals("start", heard.first())
        assertTrue(child.scaleX < 1f)
        assertEquals(ZoomLayout.Status.STATE_OUT, layout.status)
    }

    @Test
    fun aShortDragSpringsBackAndEnds() {
        layout.setDragEnable(true)
        drag(150f, 1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        assertEquals(listOf("start", "end"), heard)
        assertEquals(1f, child.scaleX)
        assertEquals(0f, child.y)
        assertEquals(ZoomLayout.Status.STATE_NORMAL, layout.status)
    }

    @Test
    fun dragIsOffUntilEnabled() {
        drag(600f, 60)
        assertTrue(heard.isEmpty())
        assertEquals(0, child.top)
    }

    @Test
    fun zoomInGrowsFromTheThumbnailAndReportsItsEnd() {
        layout.setThumbRect(Rect(100, 100, 300, 300))
        layout.zoomIn()
        layout.draw(Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        assertEquals(listOf("zoom start STATE_IN", "zoom end STATE_IN"), heard)
        assertEquals(ZoomLayout.Status.STATE_NORMAL, layout.status)
    }
}
