package com.dorririo.matuan.ui.tabs.holder

import unnamed.BaseDialog
import unnamed.PostHiddenEvent
import unnamed.ToastUtils
import org.greenrobot.eventbus.EventBus

class ShareAction(
    private val holder: TuanPostViewHolder
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    /**
     * Asks for confirmation on the share button, then hides holder.post; holder.post is read when
     * each callback runs, not when the dialog opened.
     */
    override fun invoke() {
        BaseDialog.Companion.show(holder.binding.postTail.share) {
            holder.postViewModel.hidePost(
                holder.post.id,
                {
                    holder.visibilityTracker.removePost(holder.post)
                    EventBus.getDefault().post(
                        PostHiddenEvent(holder.post.id)
                    )
                },
                {
                    ToastUtils.showError(it)
                }
            )
        }
    }
}
