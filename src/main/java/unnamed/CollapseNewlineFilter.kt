/*
 * Rewrites text as it enters a view: spanned input passes through untouched, a lone newline gains
 * a spaced carriage-return pair, and longer plain input has each newline, carriage return, newline
 * triple collapsed to one newline and restyled.
 */
package unnamed

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.dorririo.matuan.sixDpInPx

class CollapseNewlineFilter : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        if (source != null && source is Spanned) {
            return source
        } else if (source != null && source == "\n") {
            val span = SpannableStringBuilder()
            span.append(source)
            span.append("\r\n")
            // The span covers only the two appended characters, so just that added break gets the
            // sixDpInPx() height.
            span.setSpan(
                SpaceHeightSpan(sixDpInPx()),
                span.length - 2,
                span.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            return span
        } else if (source != null && source.length > 1) {
            return SpaceHeightSpan.buildWithSpaceHeight(
                source.toString().replace("\n\r\n", "\n", false),
                sixDpInPx()
            )
        }
        // Null, empty or single non-newline input is returned as is, leaving the edit unchanged.
        return source
    }
}
