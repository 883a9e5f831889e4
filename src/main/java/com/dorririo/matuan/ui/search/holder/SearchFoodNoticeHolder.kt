/*
 * Binds a food notice row: the status picks one of three status images and the notice text fills
 * the label.
 */
package com.dorririo.matuan.ui.search.holder

import android.view.View
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.FoodNotice
import com.dorririo.matuan.databinding.ItemFoodNoticeBinding

class SearchFoodNoticeHolder(view: View) : BaseMamaViewHolder<FoodNotice>(view) {
    private val binding = ItemFoodNoticeBinding.bind(view)

    override fun onBindData(data: FoodNotice) {
        // Statuses 1 to 3 each have their own image; any other value, such as 0 or 4, falls back
        // to the status 1 image.
        when (data.status) {
            1 -> binding.image.setImageResource(R.drawable.food_status1)
            2 -> binding.image.setImageResource(R.drawable.food_status2)
            3 -> binding.image.setImageResource(R.drawable.food_status3)
            else -> binding.image.setImageResource(R.drawable.food_status1)
        }
        binding.notice.text = data.notice
    }

    override fun onUpdateData(data: FoodNotice): Boolean {
        return false
    }
}
