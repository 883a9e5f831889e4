/*
 * Binds a message the current user sent, a ChatMessageSelf, into the right-aligned chat row.
 * onBindData does the full bind in this order: the avatar and its tap handler, the resend button,
 * then onUpdateData for the text and time, then a switch on mtype that chooses between text and
 * image display. onUpdateData only rewrites the text and the timestamp, so it can refresh a row
 * that is already bound. The ChatViewModel is fetched lazily from the holder's context and is used
 * only when a resend is confirmed.
 */
package com.dorririo.matuan.ui.message.holder

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.R
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.databinding.ItemChatMessageRightBinding
import com.dorririo.matuan.ui.media.MediaActivity
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.message.entity.ChatMessageSelf
import com.dorririo.matuan.ui.message.model.ChatViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.AccountHolder
import unnamed.DateFormatter
import unnamed.ImageLoader
import unnamed.ResendConfirmDialog
import unnamed.ToastUtils

class MessageChatRightHolder(view: View) :
        BaseMamaViewHolder<ChatMessageSelf>(view) {

    private val binding = ItemChatMessageRightBinding.bind(view)

    /**
     * Resolved on first access, which happens only inside the resend flow. The context must be a
     * ViewModelStoreOwner, or the cast throws at that point.
     */
    private val viewModel by lazy { ViewModelProvider(getContext() as ViewModelStoreOwner).get(ChatViewModel::class.java) }

    /**
     * Always returns true. The timestamp stays hidden while ackId is 0. Otherwise the time is
     * multiplied by 1000 before formatting, so a time of 90 is passed as 90000.
     */
    override fun onUpdateData(data: ChatMessageSelf): Boolean {
        binding.messageContent.text = data.message.content
        if (data.message.ackId == 0L) {
            binding.showTime.visibility = View.GONE
        } else {
            binding.showTime.visibility = View.VISIBLE
            binding.showTime.text = DateFormatter.formatSmart(data.message.time * 1000)
        }
        return true
    }

    override fun onBindData(data: ChatMessageSelf) {
        // The avatar comes from AccountHolder.getMember(), while a tap opens the message's fromUser.
        ImageLoader.loadAvatar(binding.avatar, AccountHolder.getMember())
        // The list holds only the avatar, so only the avatar gets this tap-to-profile handler.
        listOf(binding.avatar).forEach {
            it.setOnClickListener {
                val context = getContext()
                val intent = Intent(context, MemberActivity::class.java)
                intent.putExtra("__intent_data", Member(data.message.fromUser))
                // Starting from a non-activity context needs a new task
                if (Mama.getActivityFromContext(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // From JELLY_BEAN on, the overload that takes an options Bundle is called with
                // null options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, null)
                } else {
                    context.startActivity(intent)
                }
            }
        }
        // Status 2: sending failed, offer a resend
        if (data.message.status == 2) {
            // Visibility is set in both directions because recycled rows may still show the button
            // from an earlier message.
            binding.resend.visibility = View.VISIBLE
        } else {
            binding.resend.visibility = View.GONE
        }
        // The listener is attached whatever the status, but the button is visible only for status
        // 2. A confirmed resend goes through the view model: success hides the button, and failure
        // shows the error in a toast.
        binding.resend.setOnClickListener {
            ResendConfirmDialog.showResendDialog(binding.resend) {
                viewModel.resendMessage(data.message, {
                    binding.resend.visibility = View.GONE
                }, {
                    ToastUtils.showError(it)
                })
            }
        }
        // 初始消息内容
        onUpdateData(data)
        // Runs after onUpdateData, so these branches can override its text. Each branch sets the
        // visibility of both views because a recycled row may have shown the other kind.
        when (data.message.mtype) {
            1 -> {
                binding.messageContent.visibility = View.VISIBLE
                binding.image.visibility = View.GONE
                binding.messageContent.text = data.message.content
            }
            2 -> {
                // A type-2 message without an image falls back to the text view, which keeps the
                // content set by onUpdateData.
                if (data.message.image != null) {
                    binding.messageContent.visibility = View.GONE
                    binding.image.visibility = View.VISIBLE
                    data.message.image?.let {
                        MessageChatHolder.bindImage(binding.image, it)
                    }
                    binding.image.setOnClickListener {
                        // The media viewer receives a one-item list holding just this message's
                        // image.
                        val list = arrayListOf<Image>().apply {
                            data.message.image?.let {
                                add(it)
                            }
                        }
                        val context = getContext()
                        val intent = Intent(context, MediaActivity::class.java)
                        intent.putParcelableArrayListExtra("__intent_list", list)
                        intent.putExtra("__intent_extra", "other")
                        intent.putExtra("__media_extend_data", "chat")
                        // Starting from a non-activity context needs a new task
                        if (Mama.getActivityFromContext(context) == null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, null)
                        } else {
                            context.startActivity(intent)
                        }
                    }
                } else {
                    binding.messageContent.visibility = View.VISIBLE
                    binding.image.visibility = View.GONE
                }
            }
            else -> {
                binding.messageContent.visibility = View.VISIBLE
                binding.image.visibility = View.GONE
                // Unknown types replace the content written by onUpdateData with a fixed
                // placeholder string.
                binding.messageContent.text = resources.getString(R.string.unknown_chat)
            }
        }
    }
}
