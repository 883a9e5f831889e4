/*
 * Shows a dialog anchored to the more button, then submits the post id through
 * postViewModel.submit.
 */
package com.dorririo.matuan.ui.post

import com.dorririo.matuan.api.entity.Post
import unnamed.BaseDialog
import unnamed.PostRemovedEvent
import unnamed.ToastUtils
import org.greenrobot.eventbus.EventBus

class ShareBottomMoreOpener(
    private val detailActivity: DetailActivity,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        BaseDialog.show(detailActivity.binding.more) {
            detailActivity.postViewModel.submit(post.id, {
                // On success, posts from the other_bible or rec_bible sections are also updated
                // locally. The review list is then marked complete, a PostRemovedEvent is posted
                // so subscribers can drop the post, and the activity finishes last.
                if (detailActivity.section == "other_bible" || detailActivity.section == "rec_bible") {
                    detailActivity.postViewModel.updatePost(post, true)
                }
                detailActivity.setReviewListCompleted(true)
                EventBus.getDefault().post(PostRemovedEvent(post.id))
                detailActivity.finish()
            }, {
                // On failure, the error is shown and the screen stays open.
                ToastUtils.showError(it)
            })
        }
    }
}
