package com.dorririo.matuan.ui.message.holder

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.buildOfficialNameSized
import com.dorririo.matuan.databinding.ItemMessageConverseMenuBinding
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.message.MessageOfficialActivity
import com.dorririo.matuan.ui.message.entity.Message
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import unnamed.AnalyticUtils
import unnamed.ChatRecord
import unnamed.ImageLoader

class MessageConverseMenuHolder(view: View) : BaseMamaViewHolder<ChatRecord>(view) {
    private val binding = ItemMessageConverseMenuBinding.bind(view)
    /**
     * Resolved on the first tap that marks a row read; the context must be a ViewModelStoreOwner
     * or the cast throws.
     */
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner).get(MessageViewModel::class.java)
    }

    override fun onBindData(data: ChatRecord) {
        binding.name.text = data.member.buildOfficialNameSized(context)
        ImageLoader.loadAvatar(binding.avatar, data.member)
        // Avatar and name open the same member page, tagged with source "msg".
        listOf(binding.avatar, binding.name).forEach {
            it.setOnClickListener {
                val member = data?.member ?: return@setOnClickListener
                val context = this.context
                val intent = Intent(context, MemberActivity::class.java).apply {
                    putExtra("__intent_data", member)
                    AnalyticUtils.addPageSource(this, null, "msg")
                }
                // Without a hosting activity the launch needs its own task
                if (Mama.getActivityFromContext(context) == null) {
                    intent.apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                // The startActivity overload taking an options Bundle exists only from API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, null)
                } else {
                    context.startActivity(intent)
                }
            }
        }
        binding.root.setOnClickListener {
            // MessageOfficialActivity receives a Message, so the ChatRecord fields are copied
            // across; content becomes txt.
            val msg = Message().apply {
                id = data.id
                type = data.type
                subType = data.subType
                createTime = data.createTime
                member = data.member
                txt = data.content
                clickType = data.clickType
                clickRes = data.clickRes
                linkDesc = data.linkDesc
            }
            val context = this.context
            val intent = Intent(context, MessageOfficialActivity::class.java).apply {
                putExtra("__intent_data", msg)
            }
            // Without a hosting activity the launch needs its own task
            if (Mama.getActivityFromContext(context) == null) {
                intent.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
            // The row is marked read after the launch is issued, and its badge updates right away.
            markAsRead(data)
        }
        onUpdateData(data)
    }

    override fun onUpdateData(data: ChatRecord): Boolean {
        binding.content.text = data.content
        // Only status 0 counts as unread and shows the badge; the unreadCount text is written
        // either way.
        binding.unreadCount.visibility = if (data.haveRead == 0) View.VISIBLE else View.GONE
        binding.unreadCount.text = data.unreadCount.toString()
        return true
    }

    /**
     * Acts only while status is 0, so repeat taps send no second update. Status and unreadCount
     * change before bindExtra, which then hides the badge.
     */
    private fun markAsRead(data: ChatRecord) {
        if (data.haveRead == 0) {
            data.haveRead = 1
            data.unreadCount = 0
            viewModel.updateReadStateByData(data)
            onUpdateData(data)
        }
    }
}
