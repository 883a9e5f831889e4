/*
 * Fixed menu row whose badge shows an unread count and which opens MLikedActivity. A click reports
 * the "attlike" collect event and then starts MLikedActivity with the int 20 under
 * "__intent_data", adding a new-task flag when the context has no Activity behind it. The icon and
 * title come from fixed resources on every bind, and onUpdateData refreshes only the badge.
 */
package com.dorririo.matuan.ui.message.holder

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.message.MLikedActivity
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.ReportTracker
import unnamed.UnreadFollowItem
import com.zhihu.android.sugaradapter.Layout

@Layout(R.layout.item_message_menu)
class MessageAttLikeMenuHolder(view: View) : BaseMamaViewHolder<UnreadFollowItem>(view) {

    /**
     * Looked up once when the holder is built and reused by each onUpdateData.
     */
    private val redText = view.findViewById<TextView>(R.id.unread_count)

    override fun onBindData(data: UnreadFollowItem) {
        itemView.setOnClickListener {
            ReportTracker.reportNotifyCollect("attlike")
            val intent = Intent(context, MLikedActivity::class.java)
            intent.putExtra("__intent_data", 20)
            if (Mama.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context?.startActivity(intent, null)
            } else {
                context?.startActivity(intent)
            }
        }
        view.findViewById<ImageView>(R.id.icon).setImageDrawable(resources.getDrawable(R.drawable.ic_message_attlike))
        view.findViewById<TextView>(R.id.title).text = resources.getString(R.string.notify_menu_attlike)
        onUpdateData(data)
    }

    /**
     * A zero or negative count hides the badge and clears its text; for example, a count of 3
     * shows "3".
     */
    override fun onUpdateData(data: UnreadFollowItem): Boolean {
        redText.visibility = if (data.count > 0) View.VISIBLE else View.GONE
        redText.text = if (data.count > 0) data.count.toString() else ""
        return true
    }
}
