/*
 * Binds the review list header with a fixed heading text and a toggle for hotSort, whose delegate
 * logs each change. The item passed in is not read, and onUpdateData always returns false.
 */
package com.dorririo.matuan.ui.post.review

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import com.zhihu.android.sugaradapter.FlowHolder
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.dorririo.matuan.databinding.ItemReviewHeaderBinding
import unnamed.ReviewHeaderItem

class ReviewHeaderHolder(view: View) : FlowHolder<ReviewHeaderItem>(view) {
    val binding: ItemReviewHeaderBinding = ItemReviewHeaderBinding.bind(view)

    /**
     * Starts false and lives only in this holder rather than in the item, so a newly created
     * holder starts unsorted again.
     */
    private var hotSort: Boolean by HotSortObserver(false, this)

    class HotSortObserver constructor(
        initialValue: Boolean,
        val holder: ReviewHeaderHolder
    ) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) {
                // ObservableProperty calls afterChange after it stores the value, so
                // holder.hotSort here reads newValue.
                Log.d("ReviewHeaderHolder", "click hot sort = ${holder.hotSort}")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: ReviewHeaderItem) {
        // The result of onUpdateData is ignored here.
        onUpdateData(data)
        binding.reviewCount.text = "全部评论"
        binding.hotSort.setOnClickListener {
            hotSort = !hotSort
        }
    }

    override fun onUpdateData(data: ReviewHeaderItem): Boolean {
        return false
    }
}
