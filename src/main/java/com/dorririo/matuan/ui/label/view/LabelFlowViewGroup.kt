/*
 * A flow layout that places its children left to right and wraps them onto new rows when the width
 * runs out. The children come from a ClickableAdapter: whenever the adapter's observer fires,
 * every child is removed and one view per item is added again. onMeasure measures each visible
 * child, groups the children into rows in mLines and caches the padding. onLayout then reads those
 * rows and that padding to place each child. Measuring must therefore run before layout.
 */
package com.dorririo.matuan.ui.label.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import unnamed.ClickableAdapter

class LabelFlowViewGroup : ViewGroup {
    private val mViews: ArrayList<View> = ArrayList()
    /**
     * Rows of children, rebuilt from scratch by every onMeasure and read by onLayout.
     */
    private val mLines: ArrayList<ArrayList<View>> = ArrayList()
    /**
     * These padding copies are refreshed in onMeasure so that onLayout uses the same values that
     * sizing used.
     */
    private var mPaddingTop: Int = 0
    private var mPaddingLeft: Int = 0
    private var mPaddingRight: Int = 0
    private var mPaddingBottom: Int = 0

    private var adapter: ClickableAdapter? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs)

    companion object {
        // Entry point for the adapter observer set in setAdapter; it rebuilds the given instance's
        // children.
        fun onAdapterChanged(labelFlowViewGroup: LabelFlowViewGroup) {
            labelFlowViewGroup.rebuildViews()
        }
    }

    /**
     * A null adapter or a count of 0 leaves the group empty. A null item view throws, so every
     * index from 0 to count-1 must produce a view.
     */
    private fun rebuildViews() {
        removeAllViews()

        val adapter = adapter
        if (adapter == null || adapter.count == 0) {
            return
        }

        // Margin params are needed because onMeasure and onLayout cast each child's layoutParams
        // to MarginLayoutParams.
        val params = MarginLayoutParams(generateDefaultLayoutParams())
        for (i in 0 until (this.adapter?.count ?: 0)) {
            val itemLayout = adapter.getView(i)
                ?: throw NullPointerException("item layout is null, please check getView()...")
            addView(itemLayout, i, params)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return super.generateDefaultLayoutParams()
    }

    /**
     * Children inflated from XML also get MarginLayoutParams, so the casts in onMeasure and
     * onLayout hold.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    /**
     * For example, with padding left 8 and children 100 wide with margins of 10 on each side, the
     * first child spans 18..118, left becomes 120, and the second child spans 138..238.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        //对子View进行布局
        var left = 0
        var top = 0//每次layout的时候都重新开始，左边从所有行的第1个开始
        //获取行数
        val lineNums = mLines.size

        var maxHeight = 0
        for (i in 0 until lineNums) {//开始循环每一行
            // This adds the previous row's tallest height, margins included, and adds 0 for the
            // first row.
            top += maxHeight

            val lineViews = mLines[i]
            left = 0
            maxHeight = 0//取出当前行的所有的View
            for (iView in lineViews.indices) {
                val child = lineViews[iView]
                if (child.visibility == View.GONE) {
                    continue
                }
                val layoutParams = (child.layoutParams as MarginLayoutParams)

                //确定View的位置，并进行布局
                val lc = left + layoutParams.leftMargin + mPaddingLeft
                val tc = top + layoutParams.topMargin + mPaddingTop
                val rc = left + child.measuredWidth + layoutParams.leftMargin + mPaddingLeft
                // The bottom edge leaves out the bottom margin; that margin counts only through
                // maxHeight, which pushes the next row down.
                val bc = tc + child.measuredHeight//ViewGroup感知Child边界只有边框

                child.layout(lc, tc, rc, bc)//左一个View的右信息（水平方向的） 和接下来一个View的左边信息结合起来，在计算处右边的边界

                left += child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                maxHeight =
                    maxHeight.coerceAtLeast(child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin)
            }
        }
    }

    /**
     * For example, with a width of 300, padding 10 on each side and children 100 wide without
     * margins: the first child counts as 110 (left padding added), the second brings the line to
     * 210, and the third would make 310, which exceeds 290, so it starts a new line at 110 and the
     * first line's height goes into height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //保证mLines每次都只是装了当前行的View，每次换行都是一个新的List
        mLines.clear()

        mPaddingTop = paddingTop
        mPaddingLeft = paddingLeft
        mPaddingRight = paddingRight
        mPaddingBottom = paddingBottom

        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec)

        //如果当前ViewGroup的宽高为 wrap_content 的情况
        var width = 0//自己测量的宽
        var height = 0 //自己测量的高
        var lineWidth = 0//每一行的宽
        var lineHeight = 0//每一行的高

        //先循环根据不同的布局参数，测量子View的宽高
        val cCount = childCount
        //当前ViewGroup已经排满某一行的时候
        var lineViews = ArrayList<View>()//当前行的所有子View，对该变量赋值，其实就是替换内存的问题：
        for (i in 0 until cCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            //先测量一个子View的宽度
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val layoutParams = (child.layoutParams as MarginLayoutParams)

            // Left padding is added only for child 0; later rows get it when a wrap resets
            // lineWidth.
            val childWidth = (child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin +
                    (if (i == 0) mPaddingLeft else 0))
            val childHeight = child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin

            if (lineWidth + childWidth > sizeWidth - mPaddingRight) {
                //换行
                lineWidth = childWidth + mPaddingLeft
                width = width.coerceAtLeast(lineWidth)

                height += lineHeight
                //对之前行的信息进行保存
                mLines.add(lineViews)
                //重新赋值lineViews，给新的mLines
                lineViews = ArrayList()
                //将子View存入当前行
                lineViews.add(child)
                //重新为行高赋值，因为设新行的初始高是当前View的高
                lineHeight = childHeight
            } else {
                //不能换行就将新子View存入容器
                lineViews.add(child)
                //获取当前行的最大高度
                lineHeight = lineHeight.coerceAtLeast(childHeight)
                //叠加当前行的所有子View的宽
                lineWidth += childWidth

                width = width.coerceAtLeast(lineWidth)
            }
        }
        //保存最后一行
        mLines.add(lineViews)

        height += lineHeight + mPaddingTop + mPaddingBottom
        // If the mode is not EXACTLY, the size is the widest row plus right padding and the
        // stacked row heights plus vertical padding; with EXACTLY, the spec size is used as given.
        setMeasuredDimension(
            if (modeWidth != MeasureSpec.EXACTLY) width + mPaddingRight else sizeWidth,
            if (modeHeight == MeasureSpec.EXACTLY) sizeHeight else height
        )
    }

    /**
     * The observer is set before notifyDataSetChanged so that the notification can reach
     * rebuildViews.
     */
    fun setAdapter(adapter: ClickableAdapter) {
        this.adapter = adapter
        adapter.setDataObserver(object : ClickableAdapter.DataObserver() {
            override fun onChanged() {
                onAdapterChanged(this@LabelFlowViewGroup)
            }
        })
        adapter.notifyDataSetChanged()
    }
}
