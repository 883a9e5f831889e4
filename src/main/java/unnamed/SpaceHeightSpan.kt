/*
 * Inserts adjustable vertical gaps after line breaks in text, using a zero-width replacement span
 * that stretches its line's font metrics to a fixed pixel height. buildWithSpaceHeight turns each
 * newline into newline, carriage return, newline, and puts the span over the trailing carriage
 * return and newline, so each break gets an extra line of that height. deleteNewlineBeforeSpan
 * lets an editor remove such a gap together with the newline before it.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.Editable
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ReplacementSpan
import java.util.regex.Pattern

open class SpaceHeightSpan(private val height: Float = 0f) : ReplacementSpan() {

    /**
     * Width is 0 and the metrics are centered on the baseline. Height 20f gives top and ascent -10
     * and bottom and descent 10, so the line is 20px tall whatever the text size.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let {
            it.top = (-height / 2).toInt()
            it.ascent = it.top
            it.bottom = (height / 2).toInt()
            it.descent = it.bottom
        }
        return 0
    }

    private fun getBounds(x: Float, top: Int, paint: Paint): Rect {
        val fm = paint.fontMetricsInt
        val height = height.toInt()

        return Rect(x.toInt(), top + fm.top, (x + 100).toInt(), top + fm.top + height)
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        paint.color = Color.BLUE
        val fm = paint.fontMetricsInt
        val bounds = getBounds(x, y, paint)

        // Nothing is drawn; the span only reserves vertical space through getSize.
        val transY = bounds.bottom - bounds.top + fm.top - fm.bottom
    }
    companion object {
        /**
         * Looks only at spans touching the selection. When one ends exactly at the selection start
         * and is preceded by a newline, it deletes from that newline through the span end and
         * returns true; otherwise it returns false without editing.
         */
        fun deleteNewlineBeforeSpan(editable: Editable?): Boolean {
            if (editable != null && !TextUtils.isEmpty(editable)) {
                val start = Selection.getSelectionStart(editable)
                val last = Selection.getSelectionEnd(editable)
                val spanLast = editable.getSpans(start, last, SpaceHeightSpan::class.java)
                spanLast?.let {
                    for (span in spanLast) {
                        val charIndex = editable.getSpanStart(span) - 1
                        if (span != null && editable.getSpanEnd(span) == start && charIndex >= 0 && '\n' == editable[charIndex]) {
                            editable.delete(charIndex, editable.getSpanEnd(span))
                            return true
                        }
                    }
                }
            }
            return false
        }

        fun buildWithSpaceHeight(input: CharSequence?, height: Float): CharSequence {
            val builder = SpannableStringBuilder()
            if (input.isNullOrEmpty()) {
                return builder
            }
            if (!input.contains("\n")) {
                builder.append(input)
                return builder
            }
            val inputString = input.toString().replace("\n", "\n\r\n")
            // The lookbehind splits after each "\n\r\n" and keeps it at the end of its piece, so
            // "a\nb" becomes the pieces "a\n\r\n" and "b".
            val sequences = Pattern.compile("(?<=\n\r\n)").split(inputString)
            if (sequences != null) {
                for (sequence in sequences) {
                    if (sequence.contains("\n\r\n")) {
                        Logger.d("setSpaceHeight", sequence)
                        builder.append(sequence)
                        // The span covers the piece's last two chars, the "\r\n". For "a\n\r\n"
                        // that is offsets 2 to 4.
                        builder.setSpan(SpaceHeightSpan(height), builder.length - 2, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    } else {
                        Logger.d("setSpaceHeight", sequence)
                        builder.append(sequence)
                    }
                }
            }
            return builder
        }
    }
}
