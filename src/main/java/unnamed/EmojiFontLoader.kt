package unnamed

import android.graphics.Typeface
import java.io.File

/** Loads the downloaded emoji font file once. */
object EmojiFontLoader {
    @JvmStatic
    var typeface: Typeface? = null

    @JvmStatic
    fun isLoaded(): Boolean = typeface != null

    @JvmStatic
    fun load(file: File) {
        typeface = Typeface.createFromFile(file)
    }
}
