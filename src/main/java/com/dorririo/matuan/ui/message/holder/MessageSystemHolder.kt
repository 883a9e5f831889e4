package com.dorririo.matuan.ui.message.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.zhihu.android.sugaradapter.Layout
import unnamed.FlowAdapter
import unnamed.SystemMessage

/**
 * The message tab's SystemMessage row: its notice rows (the menu rows 点亮和收藏 and 表情, official
 * messages and comment notices), each with its own holder, in a list of their own.
 */
@Layout(R.layout.item_message_system)
class MessageSystemHolder(view: View) : BaseMamaViewHolder<SystemMessage>(view) {

    private val rows = FlowAdapter.Builder.with()
        .add(MessageLikeMenuHolder::class.java)
        .add(MessageAttLikeMenuHolder::class.java)
        .add(MessageConverseMenuHolder::class.java)
        .add(MessageReviewHolder::class.java)
        .add(MessageFollowHolder::class.java)
        .build()

    init {
        (view as RecyclerView).layoutManager = LinearLayoutManager(view.context)
        view.adapter = rows
    }

    override fun onBindData(data: SystemMessage) {
        rows.putExtra("__post_from", parentAdapter.getExtra<String>("__post_from"))
        rows.setItems(data.rows)
    }
}
