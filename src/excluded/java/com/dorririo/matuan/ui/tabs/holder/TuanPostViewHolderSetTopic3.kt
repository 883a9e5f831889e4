/*
 * Click listener that opens TopicDetailActivity for one topic, passing the topic as an extra and
 * the holder's page source for analytics. The holder supplies the context, and a flag is added
 * when no activity is found for it.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import unnamed.AnalyticUtils

class TuanPostViewHolderSetTopic3(
    private val holder: TuanPostViewHolder,
    private val topic: Topic,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context = holder.context
        val intent = Intent(context, TopicDetailActivity::class.java)
        intent.putExtra("__intent_data", topic)
        val pageSource = holder.pageSource
        AnalyticUtils.addPageSource(intent, null, pageSource)
        // No host found for the context: start in a new task
        if (Mama.getActivityFromContext(context) == null) {
            // Android requires this flag when startActivity is called from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The startActivity overload taking an options Bundle exists from API 16, so older
        // releases use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, null)
        } else {
            context.startActivity(intent)
        }
    }
}
