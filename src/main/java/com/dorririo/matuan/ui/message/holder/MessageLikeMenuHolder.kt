package com.dorririo.matuan.ui.message.holder

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.message.MLikedActivity
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.ReportTracker
import unnamed.UnreadLikeItem
import com.zhihu.android.sugaradapter.Layout

/**
 * The like menu row of the message tab (loadMessage's UnreadLikeItem): the unread likes as a
 * badge; a tap opens MLikedActivity's like page (type 10), as MessageAttLikeMenuHolder opens the
 * att-like page.
 */
@Layout(R.layout.item_message_menu)
class MessageLikeMenuHolder(view: View) : BaseMamaViewHolder<UnreadLikeItem>(view) {

    private val redText = view.findViewById<TextView>(R.id.unread_count)

    override fun onBindData(data: UnreadLikeItem) {
        itemView.setOnClickListener {
            ReportTracker.reportNotifyCollect("like")
            val intent = Intent(context, MLikedActivity::class.java).putExtra("__intent_data", 10)
            if (Mama.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_message_like)
        view.findViewById<TextView>(R.id.title).setText(R.string.notify_menu_like)
        onUpdateData(data)
    }

    override fun onUpdateData(data: UnreadLikeItem): Boolean {
        redText.visibility = if (data.count > 0) View.VISIBLE else View.GONE
        redText.text = if (data.count > 0) data.count.toString() else ""
        return true
    }
}
