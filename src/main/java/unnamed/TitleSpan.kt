package unnamed

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * The title line of a dialog message: bold and a fifth larger than the body text.
 */
class TitleSpan : MetricAffectingSpan() {

    override fun updateDrawState(tp: TextPaint) {
        apply(tp)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        apply(textPaint)
    }

    private fun apply(paint: TextPaint) {
        paint.isFakeBoldText = true
        paint.textSize = paint.textSize * 1.2f
    }
}
