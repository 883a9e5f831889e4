/*
 * Holds the recommendation section header, built from item_topic_recommend_header. It binds no
 * data, because everything it shows comes from the layout itself.
 */
package com.dorririo.matuan.ui.topic.holder

import com.dorririo.matuan.R
import com.zhihu.android.sugaradapter.Layout

import android.view.View
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.TopicRecommendHeaderData

@Layout(R.layout.item_topic_recommend_header)
internal class TopicRecommendHeader(view: View) : BaseMamaViewHolder<TopicRecommendHeaderData>(view) {

    override fun onUpdateData(data: TopicRecommendHeaderData): Boolean {
        return false
    }

    override fun onBindData(data: TopicRecommendHeaderData) {
    }
}
