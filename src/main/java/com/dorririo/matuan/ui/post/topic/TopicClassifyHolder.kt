/*
 * Draws one classify menu entry as selected or unselected, depending on whether its id is in a
 * shared set of ids that the parent adapter stores under the "RV_TRACKER" extra.
 */
package com.dorririo.matuan.ui.post.topic

import android.view.View
import com.dorririo.matuan.R
import com.zhihu.android.sugaradapter.FlowHolder
import com.dorririo.matuan.databinding.ItemTopicClassifyBinding
import unnamed.TopicClassify

class TopicClassifyHolder(view: View) : FlowHolder<TopicClassify>(view) {

    var binding: ItemTopicClassifyBinding = ItemTopicClassifyBinding.bind(view)

    override fun onBindData(data: TopicClassify) {
        val tracker: HashSet<Long>? = parentAdapter.getExtra("RV_TRACKER")
        // A missing tracker counts as nothing selected, so every entry draws unselected.
        val checked = tracker?.contains(data.id) ?: false
        binding.menuText.text = data.name
        if (checked) {
            binding.menuText.setTextColor(getColor(R.color.CH_2))
            binding.menuText.setBackgroundResource(R.drawable.bg_sheet_topic_menu)
            binding.divider.setImageResource(R.drawable.ic_classify_divider_selected)
        } else {
            // Both branches set the text colour, background and divider image, so the result never
            // depends on what an earlier bind left on the same views.
            binding.menuText.setTextColor(getColor(R.color.CT_4))
            binding.menuText.background = null
            binding.divider.setImageResource(R.drawable.ic_classify_divider)
        }
    }

    override fun onUpdateData(data: TopicClassify): Boolean = false
}
