package com.dorririo.matuan.ui.tabs.holder

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.label.LabelListActivity
import unnamed.FollowedTopicMoreData
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemFollowedTopicViewBinding

class FollowedTopicMoreViewHolder(view: View) : BaseMamaViewHolder<FollowedTopicMoreData>(view) {

    val binding = ItemFollowedTopicViewBinding.bind(view)

    override fun onBindData(data: FollowedTopicMoreData) {
        ImageLoader.loadResource(binding.topicCover, R.drawable.follow_topic_more, dpToPx(8))
        binding.topicName.text = "更多话题"
        // Set on every bind, replacing the previous listener.
        itemView.setOnClickListener {
            val context = this.context
            Intent(context, LabelListActivity::class.java)
                .apply {
                    // Without an activity to start from, a new task is required
                    if (Mama.getActivityFromContext(context) == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    // The overload with an options Bundle exists from JELLY_BEAN. Passing null
                    // options starts the activity as the single-argument call does.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) context.startActivity(this, null) else context.startActivity(
                        this
                    )
                }
        }
    }

    override fun onUpdateData(data: FollowedTopicMoreData) = false
}
