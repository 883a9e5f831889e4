/*
 * Shows a dialog on the more button whose block deletes the holder's current post, removing its
 * row from the adapter and broadcasting a PostDeleteEvent on success, or showing the error on
 * failure.
 */
package com.dorririo.matuan.ui.tabs.holder

import android.view.View
import unnamed.BaseDialog
import unnamed.PostDeleteEvent
import unnamed.ToastUtils
import org.greenrobot.eventbus.EventBus

class MoreClickListener(private val holder: PostViewHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        BaseDialog.show(holder.binding.more) {
            holder.viewModel.postDelete(holder.currentPost.id, {
                holder.adapter.removeItem(holder.currentPost)
                EventBus.getDefault().post(PostDeleteEvent(holder.currentPost.id))
            }, {
                ToastUtils.showError(it)
            })
        }
    }
}
