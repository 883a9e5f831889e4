/*
 * Binds one notification row about a review: avatar, reply text, time, author name, relation icon
 * and unread dot, plus a preview and click target chosen by the message type. onBindData builds a
 * PushJumpData from the message. For types 100 and 110 it fills the preview from the first media
 * item or from text, and installs a container click listener. That listener reports the click,
 * opens DetailActivity with a post and the jump data, and then marks the message read. markAsRead
 * changes the MessageReview in place, tells the MessageViewModel, and reruns onUpdateData so the
 * dot hides without a full rebind.
 */
package com.dorririo.matuan.ui.message.holder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.databinding.ItemMessageReviewBinding
import com.dorririo.matuan.bindRelationIcon
import com.dorririo.matuan.ui.message.entity.PushJumpData
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.util.launchMemberActivity
import unnamed.DateFormatter
import unnamed.ImageLoader
import unnamed.AnalyticUtils
import unnamed.MessageReview
import unnamed.ReportTracker

class MessageReviewHolder(view: View) : BaseMamaViewHolder<MessageReview>(view) {
    private val binding = ItemMessageReviewBinding.bind(view)
    /**
     * Lazy, so the provider lookup happens only on the first markAsRead; context must be a
     * ViewModelStoreOwner or the cast throws, and the provider returns the same instance for that
     * owner each time.
     */
    private val viewModel by lazy { ViewModelProvider(context as ViewModelStoreOwner).get(MessageViewModel::class.java) }
    /**
     * Read once from the parent adapter's extras and passed to AnalyticUtils.addPageSource as the
     * page source; null when the extra is absent.
     */
    private val from by lazy { parentAdapter.getExtra("__post_from") as String? }
    /**
     * Reassigned on every bind; the click listeners read this property when clicked, so they use
     * the jump data of the message bound last.
     */
    lateinit var jumpData: PushJumpData

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: MessageReview) {
        ImageLoader.loadAvatar(binding.avatar, data.member)
        binding.content.text = data.reply!!.review
        binding.time.text = DateFormatter.format(data.createTime)

        jumpData = PushJumpData(data.type, data.subType, data.post, data.review, data.reply)

        val title = when (data.type) {
            // Someone commented on the user's post
            100 -> {
                // Only the first media item is previewed; with no media the post summary text is
                // shown instead. Each branch sets all three preview views, so a recycled row keeps
                // no stale visibility.
                val mediaData = data.post?.mediaList
                if (mediaData.isNullOrEmpty()) {
                    binding.let {
                        it.postVideo.visibility = View.GONE
                        it.postCover.visibility = View.GONE
                        it.postContent.text = data.post?.summary?.allContent
                        it.postContent.visibility = View.VISIBLE
                    }
                } else {
                    mediaData[0].let {
                        // Media type 1 is a video
                        binding.postVideo.visibility = if (it.type == 1) View.VISIBLE else View.GONE
                        ImageLoader.loadImageWithSize(binding.postCover, it, dp2px(8f))
                        binding.postCover.visibility = View.VISIBLE
                        binding.postContent.visibility = View.GONE
                    }
                }

                binding.container.setOnClickListener {
                    reportClick(data)
                    val context = this.context
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("__intent_data", data.post)
                    intent.putExtra("__intent_extra", jumpData)

                    AnalyticUtils.addPageSource(intent, null, from)

                    // A context with no Activity behind it needs FLAG_ACTIVITY_NEW_TASK to start
                    // an activity, or Android throws.
                    if (Mama.getActivityFromContext(context) == null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        context.startActivity(intent, null)
                    } else {
                        context.startActivity(intent)
                    }

                    // Runs after the activity is started; markAsRead does nothing when haveRead is
                    // already nonzero.
                    markAsRead(data)
                }
                "评论了妳的动态"
            }
            // Someone replied to the user's comment
            110 -> {
                // Type 110 previews the comment itself rather than the post, falling back to the
                // comment text when it has no media.
                val mediaData = data.review?.mediaList
                if (mediaData.isNullOrEmpty()) {
                    binding.let {
                        it.postVideo.visibility = View.GONE
                        it.postCover.visibility = View.GONE
                        it.postContent.text = data.review?.review
                        it.postContent.visibility = View.VISIBLE
                    }
                } else {
                    mediaData[0].let {
                        // Media type 1 is a video
                        binding.postVideo.visibility = if (it.type == 1) View.VISIBLE else View.GONE
                        ImageLoader.loadImageWithSize(binding.postCover, it, dp2px(8f))
                        binding.postCover.visibility = View.VISIBLE
                        binding.postContent.visibility = View.GONE
                    }
                }
                binding.container.setOnClickListener {
                    reportClick(data)
                    val context = this.context
                    val intent = Intent(context, DetailActivity::class.java)
                    // DetailActivity receives a Post built only from the comment's pid, not the
                    // full post object used for type 100.
                    intent.putExtra("__intent_data", Post(data.review!!.pid))
                    intent.putExtra("__intent_extra", jumpData)

                    AnalyticUtils.addPageSource(intent, null, from)

                    if (Mama.getActivityFromContext(context) == null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        context.startActivity(intent, null)
                    } else {
                        context.startActivity(intent)
                    }

                    markAsRead(data)

                }
                "回复了妳的评论"
            }
            else -> {
                // Holders are recycled, so the listener is cleared here; otherwise a row that once
                // showed type 100 or 110 would still open that old message.
                binding.container.setOnClickListener(null)
                binding.postVideo.visibility = View.GONE
                binding.postCover.visibility = View.GONE
                binding.postContent.visibility = View.GONE
                ""
            }
        }


        binding.titleName.text = data.member.name
        binding.title.text = title

        binding.avatar.setOnClickListener {
            launchMemberActivity(context, data.member, data.member.anonymous, "msg")
        }
        bindRelationIcon(context, binding.memberIcon, data.member.relation)
        // Called last so the unread dot follows haveRead for every type, including the else
        // branch.
        onUpdateData(data)
    }

    override fun onUpdateData(data: MessageReview): Boolean {
        // haveRead 0 means unread; any other value, such as the 1 set by markAsRead, hides the
        // dot.
        binding.redot.visibility = if (data.haveRead == 0) View.VISIBLE else View.GONE
        return true
    }

    private fun reportClick(message: MessageReview) {
        // A missing post or reply is reported with id 0.
        ReportTracker.reportNotifyClick(
            message.type,
            message.subType,
            message.post?.id ?: 0,
            message.reply?.id ?: 0
        )
    }

    private fun markAsRead(data: MessageReview) {
        // The guard means repeated clicks on a read message send the view model no further
        // updates.
        if (data.haveRead == 0) {
            data.haveRead = 1
            viewModel.updateReadStateByData(data)
            onUpdateData(data)
        }
    }
}
