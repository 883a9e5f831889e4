/*
 * Binds one like notification row: avatar, time and a preview drawn from the post for type 100 or
 * from the review for type 110, with the first media item shown as a cover and the text shown
 * otherwise. A row click marks the session read through MessageViewModel and opens DetailActivity,
 * and type 100 also reports a click stat first. onUpdateData only toggles the red dot from
 * readState, which is why markAsRead calls it after changing readState. jumpData is rebuilt on
 * every bind and sent as an extra only on type 110 clicks.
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
import com.dorririo.matuan.buildOfficialNameSized
import com.dorririo.matuan.ui.message.entity.PushJumpData
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.util.launchMemberActivity
import unnamed.AnalyticUtils
import unnamed.DateFormatter
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemMessageAttlikeBinding
import unnamed.LikeSession
import unnamed.ReportTracker

class MessageAttLikeHolder(view: View) : BaseMamaViewHolder<LikeSession>(view) {

    private val binding: ItemMessageAttlikeBinding = ItemMessageAttlikeBinding.bind(view)

    /**
     * Resolved on first access; the cast throws unless context is a ViewModelStoreOwner, and
     * ViewModelProvider returns the same MessageViewModel for the same owner.
     */
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner).get(MessageViewModel::class.java)
    }

    /**
     * Read once per holder from the parent adapter's extras and may be null.
     */
    private val from: String? by lazy {
        parentAdapter.getExtra("__post_from") as String?
    }

    /**
     * Set on every onBindData before the listeners are attached; the click handler reads the
     * property at click time, so it sees the latest bind.
     */
    private lateinit var jumpData: PushJumpData

    @SuppressLint("SetTextI18n")
    override fun onBindData(data: LikeSession) {
        ImageLoader.loadAvatar(binding.avatar, data.member)
        binding.time.text = DateFormatter.format(data.time)
        // extraReview is left null here, so on this data hasReviewJump depends only on the
        // review's prid.
        jumpData = PushJumpData(data.type, data.subtype, data.post, data.review)
        if (data.type == 100) {
            when (data.subtype) {
                20 -> {
                    // Only subtype 20 fills the att views: the image loads only for a non-empty
                    // url, while the name falls back to an empty string.
                    if (!data.attLike?.url.isNullOrEmpty()) {
                        ImageLoader.loadUrlWithPlaceholder(binding.attImage, data.attLike?.url)
                    }
                    binding.attName.text = data.attLike?.name ?: ""
                }
            }
            // Only the first media item is previewed; a media type of 1 shows the video badge over
            // the cover, drawn with an 8dp radius converted by dp2px.
            if (!data.post?.mediaList.isNullOrEmpty()) {
                data.post?.mediaList!!.get(0).let {
                    binding.postVideo.visibility = if (it.type == 1) View.VISIBLE else View.GONE
                    ImageLoader.loadImageWithSize(binding.postCover, it, dp2px(8f))
                    binding.postCover.visibility = View.VISIBLE
                    binding.postContent.visibility = View.GONE
                }
            } else {
                binding.postVideo.visibility = View.GONE
                binding.postCover.visibility = View.GONE
                binding.postContent.text = data.post?.summary?.allContent
                binding.postContent.visibility = View.VISIBLE
            }
            // The stat is reported before markAsRead, and reporting uses 0 when the post has no
            // id.
            binding.root.setOnClickListener {
                sendLikeStat(data)
                val intent = Intent(context!!, DetailActivity::class.java)
                intent.putExtra("__intent_data", data.post)
                AnalyticUtils.addPageSource(intent, null, from)
                markAsRead(data)
                // A context not backed by an Activity cannot start an activity without
                // FLAG_ACTIVITY_NEW_TASK.
                if (Mama.getActivityFromContext(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context?.startActivity(intent, null)
                } else {
                    context?.startActivity(intent)
                }
            }
        } else if (data.type == 110) {
            // Same preview rule as for posts, but it uses the thumbnail loader and the review's
            // text.
            if (!data.review?.mediaList.isNullOrEmpty()) {
                data.review?.mediaList!!.get(0).let {
                    binding.postVideo.visibility = if (it.type == 1) View.VISIBLE else View.GONE
                    ImageLoader.loadImageThumbnail(binding.postCover, it)
                    binding.postCover.visibility = View.VISIBLE
                    binding.postContent.visibility = View.GONE
                }
            } else {
                binding.postVideo.visibility = View.GONE
                binding.postCover.visibility = View.GONE
                binding.postContent.text = data.review?.review
                binding.postContent.visibility = View.VISIBLE
            }
            // No stat is sent on this path, and a null review makes the click throw at
            // data.review!!.
            binding.root.setOnClickListener {
                val intent = Intent(context, DetailActivity::class.java)
                intent.putExtra("__intent_data", Post(data.review!!.pid)) //只打开帖子，其扩展数据包含详细数据
                // Sent as a Parcelable, so it goes through PushJumpData.writeToParcel and its
                // CREATOR.
                intent.putExtra("__intent_extra", jumpData)
                AnalyticUtils.addPageSource(intent, null, from)
                markAsRead(data)
                if (Mama.getActivityFromContext(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context?.startActivity(intent, null)
                } else {
                    context?.startActivity(intent)
                }
            }
        }
        binding.titleName.text = data.member?.buildOfficialNameSized(context)
        binding.title.text = "看了妳的动态，并对妳说："
        // Requires a non-null member; the member's anonymous flag is passed along with the
        // "likenotify" source.
        binding.avatar.setOnClickListener {
            launchMemberActivity(context, data.member!!, data.member!!.anonymous, "likenotify")
        }
        onUpdateData(data)
    }

    /**
     * Refreshes only the red dot: readState 0 shows it and any other value hides it.
     */
    override fun onUpdateData(data: LikeSession): Boolean {
        binding.redot.visibility = if (data.readState == 0) View.VISIBLE else View.GONE
        return true
    }

    private fun sendLikeStat(messageLike: LikeSession) {
        ReportTracker.reportNotifyClick(messageLike.type, messageLike.subtype, messageLike.post?.id ?: 0)
    }

    /**
     * The guard makes later clicks no-ops: readState flips to 1 locally before the view model is
     * told, and the dot hides at once.
     */
    private fun markAsRead(data: LikeSession) {
        if (data.readState == 0) {
            data.readState = 1
            viewModel.updateReadStateByData(data)
            onUpdateData(data)
        }
    }

}
