/*
 * Handles a click on a post by opening its topic menu, where choosing a reason reports it to the
 * presenter, refreshes the holder's post and shows a toast.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import com.dorririo.matuan.api.entity.Post
import unnamed.PostShareHelper
import unnamed.ToastUtils

class PostViewHolderOnClickListener(private val holder: PostViewHolder, private val post: Post) : View.OnClickListener {
    override fun onClick(view: View?) {
        val topic = post.topic
        // A post with no topic makes the click do nothing.
        topic?.apply {
            val context = holder.context
            PostShareHelper.showTopicMenu(context, this) { reason ->
                holder.presenter.reduceRecommend(holder.post.id, topicId, reason)
                holder.listener.notifyPostChanged(holder.post)

                ToastUtils.show("将减少此类内容推荐")
            }
        }
    }

}
