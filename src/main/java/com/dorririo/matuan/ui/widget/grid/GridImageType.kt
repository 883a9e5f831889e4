/*
 * Kinds of tile content; onDraw picks its overlay from this value.
 */
package com.dorririo.matuan.ui.widget.grid

enum class GridImageType {
    Image, LongImage, Video, Gif, Text
}
