package unnamed

import android.text.TextPaint
import android.text.style.CharacterStyle

/** Shows the text it covers in bold (a title, an author's name before the content). */
class SpanHelper : CharacterStyle() {
    override fun updateDrawState(paint: TextPaint) {
        paint.isFakeBoldText = true
    }
}
