/*
 * Binds the header of a post detail list: the title, an optional topic chip, the author's avatar,
 * name and creation time, and a follow button. onBindData fills the fixed content and click
 * listeners, then calls onUpdateData, which refreshes only the follow button and the relation
 * icon. Follow and unfollow results run onUpdateData again and then hand the member to the
 * callback set through setActionCall. Page-source extras come from the parent adapter and are read
 * lazily on first use.
 */
package com.dorririo.matuan.ui.post.detail

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.bindRelationIcon
import com.dorririo.matuan.buildOfficialName
import com.dorririo.matuan.getRelationLabel
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.topic.TopicDetailActivity
import com.dorririo.matuan.util.launchMemberActivity
import com.zhihu.android.sugaradapter.FlowHolder
import unnamed.AnalyticUtils
import unnamed.DateFormatter
import unnamed.DetailHeader
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemDetailHeaderBinding
import unnamed.LoginAction
import unnamed.AccountHolder
import unnamed.ToastUtils
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class DetailHeaderHolder(view: View) : FlowHolder<DetailHeader>(view) {
    var binding = ItemDetailHeaderBinding.bind(view)

    /**
     * Read once from the adapter extras and passed as the page source when the topic screen is
     * opened.
     */
    private val fromPage by lazy {
        parentAdapter.getExtra<String>("__post_from_page")
    }
    /**
     * Used both for opening the member profile and as the login source for follow, where a null
     * value becomes "other".
     */
    private val rootPage by lazy {
        parentAdapter.getExtra<String>("__view_from")
    }

    /**
     * A no-op until setActionCall replaces it; it runs only after a follow or unfollow request
     * succeeds.
     */
    private var actionCall: (Member) -> Unit = {}

    override fun onBindData(data: DetailHeader) {
        binding.title.visibility = if (data.title == null || data.title == "") View.GONE else View.VISIBLE
        binding.title.text = data.title

        bindTopicVisibility(data)
        ImageLoader.loadAvatar(binding.avatar, data.member)
        data.ct?.let {
            // ct is taken as seconds and scaled to milliseconds, so 60 becomes 60000 before
            // formatting.
            binding.createTime.text = DateFormatter.format(it.toLong() * 1000)
        }

        listOf(binding.avatar, binding.name).forEach {
            // Without a member, no listener is set on the avatar or the name in this bind.
            val member = data.member ?: return@forEach
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    launchMemberActivity(
                        context,
                        member,
                        data.status,
                        rootPage
                    )
                }
            })
        }
        binding.follow.setOnClickListener {
            data.member ?: return@setOnClickListener
            data.member?.let { setFollowBtn(it) }
        }
        binding.name.text = data.member?.buildOfficialName(context)
        onUpdateData(data)
    }

    override fun onUpdateData(data: DetailHeader): Boolean {
        // Only shown for other members' posts and when the status is not 1
        binding.follow.visibility =
            if (data.status != 1 && (data.member?.id ?: 0L) != AccountHolder.getUserId())
                View.VISIBLE
            else View.GONE
        // A missing member leaves the button unselected and its label null.
        binding.follow.isSelected = data.member?.isFollowed() ?: false
        binding.follow.text = data.member?.getRelationLabel()
        data.member?.run {
            bindRelationIcon(context, binding.memberIcon, relation)
        }
        return true
    }

    fun setFollowBtn(member: Member) {
        // A holder with no context ignores the tap.
        val currentContext = context ?: return
        val fromSource = rootPage ?: "other"

        fun followAction() {
            if (member.isFollowed()) {
                // The follow state is cleared on the member before the unfollow request is sent,
                // failure restores it, and success replaces the whole relation with the server's reply.
                val previousStatus = member.relation?.attStatus ?: 0
                member.relation?.attStatus = 0
                // Here data is the item the holder has bound when the reply arrives, not a
                // captured parameter, so the refresh reflects the current item.
                viewModel.cancelAttMember(member.id, {
                    member.relation?.attStatus = previousStatus
                    onUpdateData(data)
                    ToastUtils.showError(it)
                }, { relation ->
                    member.relation = relation
                    onUpdateData(data)
                    // The callback is skipped when the bound item has no member.
                    actionCall(data?.member ?: return@cancelAttMember)
                })
            } else {
                // Following changes nothing locally up front, so a failure only refreshes the
                // button and shows the error.
                viewModel.attMember(member.id, {
                    onUpdateData(data)
                    ToastUtils.showError(it)
                }, { relation ->
                    member.relation = relation
                    onUpdateData(data)
                    actionCall(data?.member ?: return@attMember)
                })
            }
        }

        try {
            if (AuthManager.isLoggedIn()) {
                followAction()
            } else {
                // Not signed in: open the login screen and follow once it succeeds
                val activity = Mama.getActivityFromContext(currentContext)
                // Without a FragmentActivity host activity no login screen opens and the tap does nothing.
                if (activity is FragmentActivity) {
                    val intent = Intent(currentContext, LoginActivity::class.java)
                        .putExtra("from", "")
                        .putExtra("source", "follow")
                    AnalyticUtils.addPageSource(intent, null, fromSource)
                    LoginAction(activity, intent) {
                        followAction()
                    }.launch { }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            XlogHelper.logError("tryActionWithLogin", e)
        }
    }

    fun setTopic(newFeed: Topic) {
        // Without a cover URL the icon is not reloaded.
        newFeed.coverUrl?.let {
            ImageLoader.loadImageThumbnail(binding.topic.tuanIcon, it)
        }
        binding.topic.tuanName.text = newFeed.name

        try {
            newFeed.color?.let {
                // The background is assumed to be a GradientDrawable. A failed cast, like a bad
                // color string, lands in the catch below.
                val drawable = binding.topic.root.background
                (drawable as GradientDrawable)
                    .setStroke(dp2px(1f), Color.parseColor(it))
            }
        } catch (e: Throwable) {
            // An invalid border color keeps the default stroke
        }

        binding.topic.root.setOnClickListener {
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("__intent_data", newFeed)
            AnalyticUtils.addPageSource(intent, null, fromPage)
            // Starting from a non-activity context needs a new task
            if (Mama.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Both branches start the same intent; the newer overload is only passed null options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
        }
    }

    fun setActionCall(call: (Member) -> Unit) {
        // Only the most recent callback is kept.
        actionCall = call
    }

    fun bindTopicVisibility(data: DetailHeader) {
        if (data.topic != null) {
            val topic = data.topic
            // The chip shows only for topics of type 2. Any other type, or no topic, hides it.
            if (topic != null && topic.type == 2) {
                binding.topic.root.visibility = View.VISIBLE
                setTopic(data.topic!!)
                return
            }
        }
        binding.topic.root.visibility = View.GONE
    }

    /**
     * Resolved again on every access. The context must be a ViewModelStoreOwner or the cast
     * throws, and the provider returns the instance scoped to that owner.
     */
    private val viewModel: MemberViewModel
        get() = ViewModelProvider(context as ViewModelStoreOwner).get(MemberViewModel::class.java)
}
