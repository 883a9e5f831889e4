/*
 * Binds one LocationItem row in a location list. The row shows the address and an optional detail
 * line, or a fallback label when the item has no location. onBindData fills the text and then
 * calls onUpdateData, which only toggles the selection mark. Selection changes can therefore be
 * refreshed without rebinding the text.
 */
package com.dorririo.matuan.ui.position.holder

import android.view.View
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.databinding.ItemPublishLocationBinding
import unnamed.LocationItem

class PublishLocationHolder(view: View) : BaseMamaViewHolder<LocationItem>(view) {

    var binding = ItemPublishLocationBinding.bind(view)

    override fun onBindData(data: LocationItem) {
        data.location?.let {
            binding.address.text = it.address
            // Only an explicitly empty detail hides the location line
            if (it.locationDetail?.isEmpty() != true) {
                // A null detail still shows the line, with empty text.
                binding.location.text = it.locationDetail
                binding.location.visibility = View.VISIBLE
            } else {
                binding.location.visibility = View.GONE
            }
        } ?: kotlin.run {
            binding.location.visibility = View.GONE
            // This row stands for the choice not to show any location.
            binding.address.text="不显示位置"
        }
        onUpdateData(data)
    }

    override fun onUpdateData(data: LocationItem): Boolean {
        binding.select.visibility = if (data.isSelected) View.VISIBLE else View.GONE
        return true
    }

}
