/*
 * Binds a post content item's text and makes a touch anywhere on the row post a PostIdEvent with
 * that item's pid on the default EventBus.
 */
package com.dorririo.matuan.ui.post.detail

import android.annotation.SuppressLint
import android.view.View
import com.dorririo.matuan.api.entity.PostContent
import com.zhihu.android.sugaradapter.FlowHolder
import com.dorririo.matuan.databinding.ItemDetailContentBinding
import unnamed.PostIdEvent
import unnamed.SimpleClickListener
import org.greenrobot.eventbus.EventBus

class DetailContentHolder(view: View) : FlowHolder<PostContent>(view) {
    var binding = ItemDetailContentBinding.bind(view)


    @SuppressLint("ClickableViewAccessibility")
    override fun onBindData(data: PostContent) {
        binding.content.text = data.content
        // A new listener capturing this item is installed on each bind, so a recycled row reports
        // the pid of the item it currently shows.
        itemView.setOnTouchListener(ContentClickListener(data))
    }

    override fun onUpdateData(data: PostContent): Boolean {
        return false
    }


    private class ContentClickListener(private val content: PostContent) : SimpleClickListener() {
        override fun onClick(view: View) {
            EventBus.getDefault().post(PostIdEvent(content.pid))
        }
    }
}
