/*
 * Shows a bomb-style post content item: the text is drawn after a tip icon, a touch on the row
 * posts the post id on the EventBus, and a vote button toggles a "feel" state. A click on the
 * button flips feeled between 0 and 1, adjusts the feel count locally, calls the matching
 * PostViewModel method, then assigns feelSelected, whose VoteObserver delegate redraws the button
 * from the holder's current data.
 */
package com.dorririo.matuan.ui.post.detail

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.ui.post.model.PostViewModel
import com.zhihu.android.sugaradapter.FlowHolder
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.dorririo.matuan.databinding.ItemDetailBombContentBinding
import unnamed.ImageSpan as PaddingImageSpan
import unnamed.PostIdEvent
import unnamed.SimpleClickListener
import org.greenrobot.eventbus.EventBus

class DetailBombContentHolder(view: View) : FlowHolder<PostContent>(view) {
    var binding = ItemDetailBombContentBinding.bind(view)

    /**
     * context must be a ViewModelStoreOwner, or the cast throws on first use.
     */
    private val viewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner).get(PostViewModel::class.java)
    }

    private val voteDelegate = VoteObserver(false, this)
    private var feelSelected by voteDelegate

    override fun onUpdateData(data: PostContent): Boolean {
        return false
    }

    override fun onBindData(postContent: PostContent) {
        itemView.setOnTouchListener(object : SimpleClickListener() {
            override fun onClick(view: View) {
                EventBus.getDefault().post(PostIdEvent(data.pid))
            }
        })
        // Four characters are prepended so that the image span set over indices 0 to 4 covers
        // exactly them, leaving the content text unchanged.
        val spannable = SpannableStringBuilder("$$$$${postContent.content}")
        val imageSpan = PaddingImageSpan(context, R.drawable.ic_tips)
        imageSpan.setPadding(0, 0, dp2px(8f), 0)
        spannable.setSpan(imageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.bombContent.text = spannable
        // ObservableProperty calls afterChange on every assignment, even when the value is
        // unchanged, so a recycled holder's button is always redrawn for this item.
        feelSelected = postContent.feeled > 0
        binding.tipsVote.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                postContent.feeled = when {
                    postContent.feeled > 0 -> {
                        viewModel.feelCancelLike(postContent.pid, postContent.id)
                        // The count is floored at zero; for example, feel 3 with feeled 1 becomes
                        // feel 2 with feeled 0, while feel 0 stays 0.
                        postContent.feel = (postContent.feel - 1L).coerceAtLeast(0L)
                        0
                    }
                    else -> {
                        viewModel.feelLike(postContent.pid, postContent.id)
                        postContent.feel = (postContent.feel + 1L).coerceAtLeast(0L)
                        1
                    }
                }
                feelSelected = postContent.feeled > 0
            }
        })
    }

    /**
     * Keeps the vote button in step with feelSelected; the label shows the count only when the
     * holder's data has a positive feel.
     */
    private class VoteObserver(
        initialValue: Boolean,
        private val holder: DetailBombContentHolder
    ) :
        ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            holder.binding.tipsVote.isSelected = newValue
            holder.binding.tipsVote.text = if (holder.data.feel > 0) "同感 ${holder.data.feel}" else "同感"
        }
    }
}
