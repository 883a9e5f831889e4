package com.dorririo.matuan.ui.message.holder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.bindRelationIcon
import com.dorririo.matuan.buildOfficialNameSized
import com.dorririo.matuan.databinding.ItemMessageFollowBinding
import com.dorririo.matuan.getRelationLabel
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.message.model.MessageViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import unnamed.AnalyticUtils
import unnamed.DateFormatter
import unnamed.ImageLoader
import unnamed.MessageFollow

class MessageFollowHolder(view: View) : BaseMamaViewHolder<MessageFollow>(view) {
    private val binding = ItemMessageFollowBinding.bind(view)
    private val viewModel: MessageViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner).get(MessageViewModel::class.java)
    }
    /**
     * Looked up on every access rather than cached; ViewModelProvider returns the same instance
     * for the same owner.
     */
    private val memberViewModel: MemberViewModel
        get() {
            return ViewModelProvider(context as ViewModelStoreOwner).get(MemberViewModel::class.java)
        }
    private val rootPage: String? by lazy {
        pageInfo().getStringExtra("__post_from")
    }

    /**
     * The title is a fixed literal rather than a string resource, hence the lint suppression.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindData(data: MessageFollow) {
        ImageLoader.loadAvatar(binding.avatar, data.member)
        binding.time.text = DateFormatter.format(data.createTime)
        binding.memberName.text = data.member.buildOfficialNameSized(context)
        binding.title.text = "关注了妳"
        binding.root.setOnClickListener {
            val context = this.context
            val intent = Intent(context, MemberActivity::class.java).apply {
                putExtra("__intent_data", data.member)
                AnalyticUtils.addPageSource(this, null, "likenotify")
                // Runs while the intent is built, so the row is marked read before the launch.
                notifyFollowRead(data)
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
        }
        onUpdateData(data)
        binding.follow.setOnClickListener {
            // On completion, bindExtra re-reads the follow state from data.member to refresh the
            // button, and the row is reported read.
            memberViewModel.updateMemberAtt(context, data.member, "follow", rootPage ?: "other") {
                onUpdateData(data)
                viewModel.updateMessageFollow(data)
            }
        }
    }

    override fun onUpdateData(data: MessageFollow): Boolean {
        binding.follow.isSelected = data.member.isFollowed()
        binding.follow.text = data.member.getRelationLabel()
        // Followed rows drop the icon; others get the plus icon on the start side, mirrored in
        // right-to-left layouts.
        if (data.member.isFollowed()) {
            binding.follow.setCompoundDrawables(null, null, null, null)
        } else {
            binding.follow.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_plus_topic, 0, 0, 0)
        }
        // Any non-zero haveRead counts as read.
        binding.redot.visibility = if (data.haveRead != 0) View.GONE else View.VISIBLE
        bindRelationIcon(
            context, binding.memberIcon,
            data.member.relation
        )
        return true
    }

    /**
     * Only the first tap on an unread row sends an update; haveRead is set before bindExtra so the
     * red dot hides at once.
     */
    private fun notifyFollowRead(data: MessageFollow) {
        if (data.haveRead == 0) {
            data.haveRead = 1
            onUpdateData(data)
            viewModel.updateMessageFollow(data)
        }
    }
}
