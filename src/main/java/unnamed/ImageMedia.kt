package unnamed

import android.graphics.Bitmap

/** An image share: the image file's path and, optionally, the bitmap already loaded from it. */
class ImageMedia(val image: String?, val bitmap: Bitmap?) : ShareMedia
