/*
 * Defines the shared read surface of a media item.
 */
package com.dorririo.matuan.api.entity

import android.graphics.Rect
import android.os.Parcelable

interface Media : Parcelable {
    val source: ImageSource?
    fun getMediaId(): Long
    fun getMediaFormat(): String?
    fun getMediaVideo(): Video?
    fun getMediaType(): Int
    fun getMediaBounds(): Rect

    companion object MediaUtils {
        val gifFormat = "gif"
        /**
         * True only when both sizes are positive and the height is more than 2.5 times the width;
         * for example, 400x1200 gives 3.0, which is true.
         */
        fun isLongImage(source: ImageSource?): Boolean {
            return !(source == null
                    || source.width <= 0 || source.height <= 0) && source.height.toFloat() / source.width > 2.5f
        }

    }
}
