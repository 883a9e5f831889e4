package com.dorririo.matuan.ui.message.holder

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.buildOfficialNameSized
import com.dorririo.matuan.databinding.ItemMessageAttlikeBinding
import com.dorririo.matuan.ui.message.entity.PushJumpData
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.util.launchMemberActivity
import unnamed.AnalyticUtils
import unnamed.DateFormatter
import unnamed.ImageLoader
import unnamed.LikeSession
import unnamed.ReportTracker

/**
 * A like notice (MLikedActivity, type 10): who liked the user's post (type 100) or comment
 * (type 110); a tap opens the post and marks the notice read. Shares the att-like row layout,
 * without the attitude image.
 */
class MessageLikeHolder(view: View) : BaseMamaViewHolder<LikeSession>(view) {

    private val binding = ItemMessageAttlikeBinding.bind(view)

    private val viewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner).get(MessageViewModel::class.java)
    }

    private val from: String? by lazy { parentAdapter.getExtra("__post_from") as String? }

    override fun onBindData(data: LikeSession) {
        ImageLoader.loadAvatar(binding.avatar, data.member)
        binding.time.text = DateFormatter.format(data.time)
        binding.attImage.visibility = View.GONE
        binding.attName.visibility = View.GONE
        val media = if (data.type == 110) data.review?.mediaList else data.post?.mediaList
        if (media.isNullOrEmpty()) {
            binding.postVideo.visibility = View.GONE
            binding.postCover.visibility = View.GONE
            binding.postContent.text = if (data.type == 110) data.review?.review else data.post?.summary?.allContent
            binding.postContent.visibility = View.VISIBLE
        } else {
            binding.postVideo.visibility = if (media[0].type == 1) View.VISIBLE else View.GONE
            ImageLoader.loadImageThumbnail(binding.postCover, media[0])
            binding.postCover.visibility = View.VISIBLE
            binding.postContent.visibility = View.GONE
        }
        binding.root.setOnClickListener {
            ReportTracker.reportNotifyClick(data.type, data.subtype, data.post?.id ?: 0)
            val post = if (data.type == 110) data.review?.let { Post(it.pid) } else data.post
            post ?: return@setOnClickListener
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("__intent_data", post)
            intent.putExtra("__intent_extra", PushJumpData(data.type, data.subtype, data.post, data.review))
            AnalyticUtils.addPageSource(intent, null, from)
            markAsRead(data)
            if (Mama.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        binding.titleName.text = data.member.buildOfficialNameSized(context)
        binding.title.text = if (data.type == 110) "点亮了妳的评论" else "点亮了妳的动态"
        binding.avatar.setOnClickListener {
            launchMemberActivity(context, data.member, data.member.anonymous, "likenotify")
        }
        onUpdateData(data)
    }

    override fun onUpdateData(data: LikeSession): Boolean {
        binding.redot.visibility = if (data.readState == 0) View.VISIBLE else View.GONE
        return true
    }

    private fun markAsRead(data: LikeSession) {
        if (data.readState == 0) {
            data.readState = 1
            viewModel.updateReadStateByData(data)
            onUpdateData(data)
        }
    }
}
