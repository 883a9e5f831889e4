package com.dorririo.matuan.ui.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.viewModels
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.databinding.FragmentProfileBinding
import com.dorririo.matuan.getRelationLabel
import com.dorririo.matuan.ui.media.MediaActivity
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.setting.SettingActivity
import unnamed.AccountHolder
import unnamed.BasePageFragment
import unnamed.ImageLoader
import unnamed.MemberListener
import unnamed.ToastUtils

/**
 * A member's page (MemberActivity, and the own page of MainActivity's profile tab): header with
 * follows and fans (MemberListActivity), chat (login first), report, the own "mark" page
 * (MemberCollectActivity), and the member's posts (PostNoteFragment in ProfileViewPagerAdapter).
 * A banned member (status 1) gets the ban overlay instead.
 */
class ProfileFragment : BasePageFragment(), MemberListener {

    companion object {
        /** One page per tab; every page is the member's posts. */
        val tabs = listOf("帖子")

        fun newInstance(member: Member): ProfileFragment {
            return ProfileFragment().apply {
                arguments = Bundle(1).apply {
                    putParcelable("__intent_data", member)
                }
            }
        }
    }

    val viewModel: MemberViewModel by viewModels()
    lateinit var binding: FragmentProfileBinding
    var pagerAdapter: ProfileViewPagerAdapter? = null
    var isStageDialogShown = false

    /** Status bar height, the ban overlay's back button sits below it. */
    var topMargin = 0

    /** The member given in the arguments, replaced by the loaded one. */
    var member: Member? = null

    /** "my" on the signed-in member's own page, else "other". */
    val fromSource: String
        get() = if (memberId() == AccountHolder.getUserId()) "my" else "other"

    /** Without a member argument (MainActivity's own tab) the page is the signed-in member's. */
    private fun memberId(): Long = member?.id
        ?: (ProfileFragmentMemberArgument(this, "__intent_data", null).invoke() as? Member)?.id
        ?: AccountHolder.getUserId()

    override fun getPage(): String = if (fromSource == "my") "profile-post-my" else "profile-post-other"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        member = ProfileFragmentMemberArgument(this, "__intent_data", AccountHolder.getMember()).invoke() as? Member
        val id = memberId()
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        topMargin = if (resId > 0) resources.getDimensionPixelSize(resId) else 0
        (binding.titleBar.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = topMargin
            binding.titleBar.layoutParams = it
        }

        // The own page is a tab of MainActivity and has no back button.
        binding.back.visibility = if (activity is MemberActivity) View.VISIBLE else View.GONE
        binding.back.setOnClickListener { activity?.onBackPressed() }
        binding.backBan.setOnClickListener { activity?.onBackPressed() }

        binding.atts.setOnClickListener(ProfileFragmentFollowsClickListener(this, id))
        binding.fans.setOnClickListener(ProfileFragmentFansClickListener(this, id))
        if (fromSource == "my") {
            binding.follow.visibility = View.GONE
            binding.chat.visibility = View.GONE
            binding.settingCollapsed.visibility = View.GONE
            binding.mark.visibility = View.VISIBLE
            binding.mark.setOnClickListener(ProfileFragmentSelfPageClickListener(this))
            binding.setting.visibility = View.VISIBLE
            binding.setting.setOnClickListener {
                startActivity(Intent(it.context, SettingActivity::class.java).also(NoIntentExtras))
            }
            binding.edit.visibility = View.VISIBLE
            binding.edit.setOnClickListener {
                startActivity(Intent(it.context, EditProfileActivity::class.java).also(NoIntentExtras))
            }
        } else {
            binding.mark.visibility = View.GONE
            binding.chat.setOnClickListener(ProfileFragmentMemberPageClickListener(this))
            binding.settingCollapsed.setOnClickListener(ProfileFragmentMemberPageSettingClickListener(this))
            binding.follow.setOnClickListener {
                val current = viewModel.currentMember ?: member ?: return@setOnClickListener
                viewModel.updateMemberAtt(context, current, getPageSource().from ?: "", getPage()) {
                    bindHeader(current)
                }
            }
        }
        binding.avatar.setOnClickListener {
            val image = (viewModel.currentMember ?: member)?.avatarUrl ?: return@setOnClickListener
            val intent = Intent(it.context, MediaActivity::class.java)
            if (it.context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ProfileFragmentMediaExtras(arrayListOf<Image>(image)).invoke(intent)
            startActivity(intent)
        }

        member?.let { bindHeader(it) }
        pagerAdapter = ProfileViewPagerAdapter(
            this, id, childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )
        binding.viewPager.adapter = pagerAdapter
        binding.refreshLayout.setOnRefreshLoadMoreListener(ProfileRefreshListener(this, id))
        binding.refreshLayout.autoRefresh()
    }

    private fun bindHeader(member: Member) {
        ImageLoader.loadAvatar(binding.avatar, member)
        binding.name.text = member.name ?: ""
        binding.sign.text = member.sign ?: ""
        binding.atts.text = "关注 ${member.atts}"
        binding.fans.text = "粉丝 ${member.fans}"
        binding.likes.text = "获赞 ${member.likes}"
        binding.follow.text = member.getRelationLabel()
        binding.follow.isSelected = member.isFollowed()
    }

    override fun onMember(member: Member) {
        if (!isAdded) return
        this.member = member
        binding.rootBan.visibility = View.GONE
        bindHeader(member)
        binding.refreshLayout.finishRefresh()
    }

    override fun onError(thr: Throwable) {
        if (!isAdded) return
        binding.refreshLayout.finishRefresh(false)
        ToastUtils.showError(thr)
    }

    /** Back from the profile editors (EditProfileActivity, EditStageActivity), the own page loaded before shows what was saved. */
    override fun onResume() {
        super.onResume()
        if (fromSource == "my" && viewModel.currentMember != null) viewModel.loadMember(memberId(), this) {}
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.cancelRequests()
    }
}
