/*
 * Grid contexts; each picks GridItemView's icon variant, border and mask.
 */
package com.dorririo.matuan.ui.widget.grid

enum class GridType {
    Publish, Post, ReviewPublish, BiblePost
}
