/*
 * ShareMedia item with an optional thumbnail bitmap and title, both null until set.
 */
package unnamed

import android.graphics.Bitmap

class BitmapItem : ShareMedia {
    var thumbnail: Bitmap? = null
    var title: String? = null
}
