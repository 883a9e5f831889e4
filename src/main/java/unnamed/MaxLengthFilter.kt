package unnamed

import android.text.InputFilter
import android.text.Spanned

/**
 * Caps a field at max half-width units: an ASCII character counts 1 and any other (such as a
 * Chinese character) counts 2, so a cap of 20 holds 20 letters or 10 Chinese characters. Input
 * past the cap is cut to what fits; with toastOnLimit the user is also told.
 */
class MaxLengthFilter(private val max: Int, private val toastOnLimit: Boolean = false) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        var room = max - countChars(dest.subSequence(0, dstart)) - countChars(dest.subSequence(dend, dest.length))
        if (countChars(source.subSequence(start, end)) <= room) return null
        var cut = start
        while (cut < end && width(source[cut]) <= room) {
            room -= width(source[cut])
            cut++
        }
        // Half of a surrogate pair is not kept.
        if (cut > start && Character.isHighSurrogate(source[cut - 1])) cut--
        if (toastOnLimit) ToastUtils.show("字数已达上限")
        return source.subSequence(start, cut)
    }

    companion object {
        /** The length of text in half-width units, as the filter counts it. */
        fun countChars(text: CharSequence): Int {
            var count = 0
            for (c in text) count += width(c)
            return count
        }

        private fun width(c: Char) = if (c.code < 0x80) 1 else 2
    }
}
