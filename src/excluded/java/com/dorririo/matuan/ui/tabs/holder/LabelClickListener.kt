/*
 * Turns a tap on a label list item into opening that label's screen: the tapped position is looked
 * up in the adapter and sent along with the holder's page source and page name.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.content.Context
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.util.launchLabelActivity
import unnamed.ClickableAdapter
import unnamed.LabelAdapter

class LabelClickListener(
    private val labelAdapter: LabelAdapter,
    private val holder: TuanPostViewHolder
) : ClickableAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
        val context: Context = holder.context
        val label = labelAdapter.getItem(position) as Label
        launchLabelActivity(
            context = context,
            label = label,
            source =  holder.pageSource,
            referrer =  holder.pageName
        )
    }
}
