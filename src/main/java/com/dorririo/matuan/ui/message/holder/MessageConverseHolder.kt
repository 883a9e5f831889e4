package com.dorririo.matuan.ui.message.holder

import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.databinding.ItemMessageConverseBinding
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import com.dorririo.matuan.util.launchClickActivity
import unnamed.AnalyticUtils
import unnamed.ChatRecord
import unnamed.DateFormatter
import unnamed.ImageLoader

class MessageConverseHolder(view: View) : BaseMamaViewHolder<ChatRecord>(view) {
    private val binding = ItemMessageConverseBinding.bind(view)
    /**
     * Read once per holder from the page's intent, then reused for every item bound here.
     */
    private val from by lazy {
        pageInfo().getStringExtra("__post_from")
    }

    override fun onBindData(data: ChatRecord) {
        binding.messageContent.text = data.content
        // The jump row shows only for a non-empty clickRes; an empty linkDesc shows the layout's
        // default text.
        if (!data.clickRes.isNullOrEmpty()) {
            binding.jumpLayout.visibility = View.VISIBLE
            if (!data.linkDesc.isNullOrEmpty()) {
                binding.jumpDesc.text = data.linkDesc.toString()
            } else {
                binding.jumpDesc.text = "查看详情"
            }
        } else {
            binding.jumpLayout.visibility = View.GONE
        }
        ImageLoader.loadAvatar(binding.avatar, data.member)
        // The listener is attached even while jumpLayout is hidden; both guards must stay, as they
        // are what make the !! on clickType and clickRes non-null.
        binding.jumpLayout.setOnClickListener {
            if (data.clickType.isNullOrEmpty()) {
                return@setOnClickListener
            }
            if (data.clickRes.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // A null page source is reported as "other".
            launchClickActivity(context, data.clickType!!, data.clickRes!!, from ?: "other")
        }
        binding.avatar.setOnClickListener {
            val member = data?.member ?: return@setOnClickListener
            val context = this.context
            val intent = Intent(context, MemberActivity::class.java).apply {
                putExtra("__intent_data", member)
                AnalyticUtils.addPageSource(this, null, "msg-chat")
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
        onUpdateData(data)
    }

    override fun onUpdateData(data: ChatRecord): Boolean {
        binding.time.text = DateFormatter.format(data.createTime)
        return true
    }
}
