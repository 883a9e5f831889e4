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
     * the dialog opens, and that post is used by every callback.
     */
    override fun invoke() {
        val post = holder.post
        BaseDialog.Companion.show(holder.binding.postTail.share) {
            holder.postViewModel.hidePost(
                post.id,
                {
                    holder.visibilityTracker.removePost(post)
                    EventBus.getDefault().post(
                        PostHiddenEvent(post.id)
                    )
                },
                {
                    ToastUtils.showError(it)
                }
            )
        }
    }
}
