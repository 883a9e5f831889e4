/*
 * Binds one chat message to a left-side chat row. onBindData loads the avatar, sets up taps that
 * open a member, media or post screen, refreshes the timestamp through onUpdateData, then uses
 * mtype to choose which content view to show. Text and unknown types fill messageContent, type 2
 * shows a sized image through the companion bindImage, and type 6 fills jumpLayout through
 * setupWarmChat. Each branch sets the visibility of all three content views itself, because a
 * recycled row may still show the layout of the previous message.
 */
package com.dorririo.matuan.ui.message.holder

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.media.MediaActivity
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.message.entity.ChatMessageTarget
import com.dorririo.matuan.ui.post.DetailActivity
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.ui.widget.grid.GridItemView
import unnamed.AnalyticUtils
import unnamed.DateFormatter
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemChatMessageLeftBinding

class MessageChatHolder(view: View) : BaseMamaViewHolder<ChatMessageTarget>(view) {

    /**
     * View binding for the row. Every view this holder touches is reached through it.
     */
    val binding = ItemChatMessageLeftBinding.bind(view)

    override fun onBindData(data: ChatMessageTarget) {
        // The avatar image comes from targetMember.
        ImageLoader.loadAvatar(binding.avatar, data.message.targetMember)

        listOf(binding.avatar).forEach {
            // The listener is replaced on each bind, so it holds the data of the current message.
            it.setOnClickListener {
                val context = getContext()
                val intent = Intent(context, MemberActivity::class.java).apply {
                    putExtra("__intent_data", Member(data.message.fromUser))
                }
                // Outside an activity the intent needs its own task
                if (Mama.getActivityFromContext(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // startActivity with an options Bundle exists from API 16 onward. Passing null
                // options behaves the same as the plain call on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, null)
                } else {
                    context.startActivity(intent)
                }
            }
        }

        // This runs before the mtype switch, so the early return in the image branch still leaves
        // the timestamp up to date.
        onUpdateData(data)

        when (data.message.mtype) {
            // text message
            1 -> {
                binding.messageContent.visibility = View.VISIBLE
                binding.image.visibility = View.GONE
                binding.jumpLayout.visibility = View.GONE
                binding.messageContent.text = data.message.content
            }
            // image message
            2 -> {
                binding.jumpLayout.visibility = View.GONE
                // An image message with no image falls back to showing its text content. The
                // return ends onBindData, and nothing follows the switch anyway.
                if (data.message.image == null) {
                    binding.messageContent.visibility = View.VISIBLE
                    binding.image.visibility = View.GONE
                    binding.messageContent.text = data.message.content
                    return
                }
                binding.messageContent.visibility = View.GONE
                binding.image.visibility = View.VISIBLE
                data.message.image?.let {
                    Companion.bindImage(binding.image, it)
                }
                // The click reads data.message.image when the tap happens, not when the row is
                // bound.
                binding.image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // MediaActivity receives a list that holds this single image.
                        val imageList = arrayListOf<Image>()
                        data.message.image?.let {
                            imageList.add(it)
                        }
                        val context = getContext()
                        val intent = Intent(context, MediaActivity::class.java).apply {
                            putParcelableArrayListExtra("__intent_list", imageList)
                            putExtra("__intent_extra", "other")
                            putExtra("__media_extend_data", "chat")
                        }
                        if (Mama.getActivityFromContext(context) == null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, null)
                        } else {
                            context.startActivity(intent)
                        }
                    }
                })
            }
            // warm chat linking to a post
            6 -> {
                binding.messageContent.visibility = View.GONE
                binding.image.visibility = View.GONE
                binding.jumpLayout.visibility = View.VISIBLE
                setupWarmChat()
            }
            else -> {
                binding.messageContent.visibility = View.VISIBLE
                binding.image.visibility = View.GONE
                binding.jumpLayout.visibility = View.GONE
                // Any mtype other than 1, 2 or 6 shows a generic placeholder string.
                binding.messageContent.text = getResources().getString(R.string.unknown_chat)
            }
        }
    }

    override fun onUpdateData(data: ChatMessageTarget): Boolean {
        // An ackId of 0 hides the time row.
        if (data.message.ackId == 0L) {
            binding.showTime.visibility = View.GONE
        } else {
            binding.showTime.visibility = View.VISIBLE
            // The stored time is multiplied by 1000 before formatting, so a value of 90 becomes
            // 90000.
            binding.showTime.text = DateFormatter.formatSmart(data.message.time * 1000)
        }
        // This always reports true.
        return true
    }

    /**
     * Fills the post-link card from the message attachment. The item is read through getData()
     * instead of being passed in. If there is no attachment, nothing is set.
     */
    fun setupWarmChat() {
        getData().message.attachment?.let {
            binding.jumpChat.text = it.text
            // An empty imageUrl skips the image load. The corner radius is 4 converted by dp2px.
            if (it.imageUrl.isNotEmpty()) {
                ImageLoader.loadUrlWithRadius(binding.jumpImage, it.imageUrl, dp2px(4f))
            }
            // The title is set only when it is non-null.
            it.title?.let { title ->
                binding.jumpTitle.text = title
            }

            binding.jumpLayout.setOnClickListener {
                // A postId of 0 ends the tap without opening anything.
                if (getData().message.attachment?.postId == 0L) {
                    return@setOnClickListener
                }
                val postId = getData().message.attachment!!.postId
                val context = getContext()
                val intent = Intent(context, DetailActivity::class.java).apply {
                    putExtra("__intent_data", Post(postId))
                    // Marks the opened post screen as reached from "chat".
                    AnalyticUtils.addPageSource(this, null, "chat")
                }
                if (Mama.getActivityFromContext(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, null)
                } else {
                    context.startActivity(intent)
                }
            }
        }
    }

    companion object {
        /**
         * Sizes and loads an image only when its type is 2 and it has origin data. Other types
         * leave the view as it is.
         */
        fun bindImage(imageView: GridItemView, image: Image) {
            val layoutParams = imageView.layoutParams
            // Without origin dimensions the view is neither resized nor loaded.
            val origin = image.origin ?: return
            if (image.type == 2) {
                // The box follows the aspect of the origin. For example, 800x600 is landscape and
                // gets 231x173 dp, which is 462x346 px at density 2.0. Square images get 173x173
                // dp and portrait images get 173x231 dp.
                if (origin.width > origin.height) {
                    layoutParams.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        231f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    layoutParams.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        173f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                } else if (origin.width == origin.height) {
                    layoutParams.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        173f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    layoutParams.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        173f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                } else {
                    layoutParams.width = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        173f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    layoutParams.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        231f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                }

                // A missing url returns after the size has already been applied.
                val url = origin.url ?: return

                // Loads the image into the inner imageView with a 10 dp corner radius, converted
                // to pixels using the system display metrics.
                ImageLoader.loadUrlWithRadius(
                    imageView.imageView,
                    url,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                )

            }
        }
    }

}
