package com.dorririo.matuan.ui.message.holder

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.setMemberName
import com.dorririo.matuan.buildOfficialNameSized
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.message.MMessageChatActivity
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.AccountHolder
import unnamed.AnalyticUtils
import unnamed.MsgSession
import unnamed.ConfirmDialog
import unnamed.DateFormatter
import unnamed.DialogClickListener
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemChatSessionBinding
import unnamed.ToastUtils

class MessageChatSessionHolder(
    view: View
) : BaseMamaViewHolder<MsgSession>(view) {
    private val binding: ItemChatSessionBinding = ItemChatSessionBinding.bind(view)
    private val viewModelLazy = lazy {
        ViewModelProvider(context as ViewModelStoreOwner).get(MessageViewModel::class.java)
    }

    private val viewModel get() = viewModelLazy.value

    override fun onBindData(data: MsgSession) {
        listOf(binding.contentLayout, binding.avatar, binding.name).forEach { view ->
            view.setOnLongClickListener {
                ConfirmDialog(context).apply {
                    setCancelable(true)
                    setButtons(
                        getString(R.string.message_confirm_session_delete), "取消", "删除",
                        object : DialogClickListener {
                            override fun onPositiveClick(dialog: DialogInterface) {
                                dialog.dismiss()

                                viewModel.deleteSession(data) { error ->
                                    viewModel.setChatIdValue(null)
                                    binding.rootLayout.post {
                                        when (error) {
                                            null -> {
                                                ToastUtils.show(
                                                    getString(R.string.message_session_deleted)
                                                )
                                                parentAdapter.removeItem(data)
                                            }
                                            else -> ToastUtils.showError(error)
                                        }
                                    }
                                }
                            }

                            override fun onNegativeClick(dialog: DialogInterface) {
                                dialog.dismiss()
                            }

                            override fun onCancel(dialog: DialogInterface) {
                            }
                        })
                }.show()
                true
            }
        }
        binding.deleteButton.setOnClickListener {
            viewModel.deleteSession(data) { error ->
                viewModel.setChatIdValue(null)
                binding.rootLayout.post {
                    when (error) {
                        null -> {
                            ToastUtils.show(getString(R.string.message_session_deleted))
                            parentAdapter.removeItem(data)
                        }
                        else -> ToastUtils.showError(error)
                    }
                }
            }
        }
        listOf(binding.avatar).forEach {
            it.setOnClickListener {
                launchMemberPage()
            }
        }
        binding.contentLayout.setOnClickListener {
            val context = getContext()
            val intent = Intent(context, MMessageChatActivity::class.java)
            intent.putExtra("__intent_data", data.session.other)
            AnalyticUtils.addPageSource(intent, null, "msg")
            if (Mama.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
        }

        onUpdateData(data)
    }

    override fun onUpdateData(data: MsgSession): Boolean {
        bindTime(data)
        binding.name.text = data.session.other?.let { member ->
            member.buildOfficialNameSized(context)
        }
        data.session.other?.let { member ->
            this@MessageChatSessionHolder.context.also { context ->
                setMemberName(context, binding.name, member, member.relation, 2) {
                    launchMemberPage()
                }
            }
        }
        ImageLoader.loadAvatar(binding.avatar, data.session.other)
        bindContent()
        return true
    }

    private fun bindContent() {
        binding.run {
            content.text = buildString {
                // Messages sent by the current user get a "me:" prefix
                append(data.session.message?.let { msg ->
                    if (msg.fromUser == AccountHolder.getUserId()) "我：" else ""
                } ?: "")
                append(
                    if (data.session.message?.mtype == 1)
                        data.session.message?.content ?: ""
                    else if (data.session.message?.mtype == 2)
                        "[图片]"
                    else if (data.session.message?.mtype == 6)
                        data.session.message?.attachment?.text ?: ""
                    else
                        resources.getString(R.string.unknown_chat)
                )
            }
        }
    }

    private fun bindTime(data: MsgSession) {
        binding.run {
            time.text = data.session.message?.time?.toLong()?.let {
                DateFormatter.format(it * 1000)
            }
            unreadCount.visibility = if (data.session.unread > 0) View.VISIBLE else View.GONE
            unreadCount.text = data.session.unread.toString()
        }
    }

    private fun launchMemberPage() {
        data.session.other?.let { member ->
            this@MessageChatSessionHolder.context.also { context ->
                val intent = Intent(context, MemberActivity::class.java).apply {
                    putExtra("__intent_data", member)
                    AnalyticUtils.addPageSource(this, null, "msg")
                    if (Mama.getActivityFromContext(context) == null) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, null)
                } else {
                    context.startActivity(intent)
                }
            }
        }
    }
}
