package com.solvevio.media.widget

import android.view.View.MeasureSpec
import com.dorririo.matuan.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class TextureRenderViewTest {

    private val view = TextureRenderView(RuntimeEnvironment.getApplication())

    private fun measuredIn(width: Int, height: Int): Pair<Int, Int> {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
        return view.measuredWidth to view.measuredHeight
    }

    @Test
    fun aWideVideoFitsTheWidthAndKeepsItsShape() {
        view.setScaleType(0)
        view.setVideoSize(1920, 1080)
        assertEquals(1000 to 562, measuredIn(1000, 1000))

        view.setForceScaleFillTypeParent(true)
        assertEquals(1000 to 1000, measuredIn(1000, 1000))
    }

    @Test
    fun aVideoTurnedAQuarterIsMeasuredTheOtherWayRound() {
        view.setScaleType(0)
        view.setVideoSize(1920, 1080)
        view.setVideoRotation(90)
        // Shown upright it is 1080 wide and 1920 high: 562 x 1000 on screen, laid out unrotated.
        assertEquals(1000 to 562, measuredIn(1000, 1000))
        assertEquals(90f, view.rotation)
    }
}
