package com.dorririo.matuan.ui.widget.grid

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import unnamed.GridAdapter

/**
 * A grid of up to nine post images, three to a row. A single image takes the size given by
 * [setSize] unless [setAllImageSizeByRegular] asks for the regular cell size; when there are more
 * items than cells, the adapter marks the last cell with the overflow count.
 */
class GridImageView<T : Any> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private val maxCount = 9
    private val columns = 3
    private val gap = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4f,
        Resources.getSystem().displayMetrics
    ).toInt()

    private var adapter: GridAdapter<T>? = null
    private var imagesData: List<T> = emptyList()
    private val imageViews = ArrayList<GridItemView>()

    // size of a single image; a negative height means 16:9 of the width
    private var singleWidth = 0
    private var singleHeight = 0
    private var regular = false
    private var needsBind = false

    @Suppress("UNCHECKED_CAST")
    fun setAdapter(adapter: GridAdapter<*>?) {
        this.adapter = adapter as GridAdapter<T>?
        needsBind = true
        requestLayout()
    }

    fun setImagesData(list: List<T>?) {
        imagesData = list ?: emptyList()
        val showCount = Math.min(imagesData.size, maxCount)
        while (imageViews.size < showCount) {
            val view = GridItemView.create(context)
            view.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            imageViews.add(view)
        }
        removeAllViews()
        for (i in 0 until showCount) {
            val view = imageViews[i]
            view.setOnClickListener {
                adapter?.onImageClick(view, i, imagesData, imageViews.subList(0, showCount))
            }
            addView(view)
        }
        needsBind = true
        requestLayout()
    }

    fun setSize(width: Int, height: Int) {
        singleWidth = width
        singleHeight = height
        regular = false
        requestLayout()
    }

    fun setAllImageSizeByRegular(regular: Boolean) {
        this.regular = regular
        requestLayout()
    }

    private fun isSingle(): Boolean = childCount == 1 && !regular && singleWidth > 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val available = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val count = childCount
        if (count == 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)
            return
        }
        val cellWidth: Int
        val cellHeight: Int
        val width: Int
        val height: Int
        if (isSingle()) {
            cellWidth = Math.max(0, Math.min(singleWidth, available))
            cellHeight = if (singleHeight < 0) cellWidth * 9 / 16 else singleHeight
            width = cellWidth
            height = cellHeight
        } else {
            cellWidth = Math.max(0, (available - gap * (columns - 1)) / columns)
            cellHeight = cellWidth
            val rows = (count + columns - 1) / columns
            width = if (count < columns) count * cellWidth + (count - 1) * gap else available
            height = rows * cellHeight + (rows - 1) * gap
        }
        for (i in 0 until count) {
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            height + paddingTop + paddingBottom
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val left = paddingLeft + (i % columns) * (child.measuredWidth + gap)
            val top = paddingTop + (i / columns) * (child.measuredHeight + gap)
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
        if (needsBind || changed) {
            needsBind = false
            bindAll()
        }
    }

    private fun bindAll() {
        val adapter = adapter ?: return
        val count = childCount
        for (i in 0 until count) {
            val view = getChildAt(i) as GridItemView
            adapter.bindImage(view, Rect(0, 0, view.measuredWidth, view.measuredHeight), imagesData[i])
        }
        if (imagesData.size > count && count > 0) {
            adapter.showOverflowCount(getChildAt(count - 1) as GridItemView, count, imagesData.size)
        }
    }
}
