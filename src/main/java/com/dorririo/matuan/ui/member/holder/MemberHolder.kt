/*
 * Binds a Member to a list row that shows the avatar, formatted name, sign and a follow toggle,
 * and opens MemberActivity with that member when the row is tapped. A follow tap flips data.atted
 * at once, redraws the button through updateFollowButton, then asks MemberViewModel to follow or
 * unfollow. The callback given to the view model flips the flag back and shows an error.
 * Logged-out users go through LoginAction, whose block runs the same toggle.
 */
package com.dorririo.matuan.ui.member.holder

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.buildOfficialName as formatName
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.tabs.holder.BaseMamaViewHolder
import unnamed.AnalyticUtils
import unnamed.ImageLoader
import com.dorririo.matuan.databinding.ItemMemberBinding
import unnamed.LoginAction
import unnamed.AccountHolder
import unnamed.RootPageHolder
import unnamed.ToastUtils
import unnamed.XlogHelper
import androidx.fragment.app.FragmentActivity

class MemberHolder(view: View) : BaseMamaViewHolder<Member>(view), RootPageHolder {

    private val binding = ItemMemberBinding.bind(view)

    /**
     * Read once, on first use, from pageInfo(), and 0 when the extra is missing. A value of 2
     * makes profileSource "profile-follow", while 0, 1 or any other value gives "profile-fans".
     */
    private val pageMode by lazy { pageInfo().getIntExtra("PageMode", 0) }
    private val profileSource: String
        get() = if (pageMode == 2) {
            "profile-follow"
        } else {
            "profile-fans"
        }

    /**
     * Looked up again on every access. The holder's context must be a ViewModelStoreOwner or the
     * cast throws, and the provider returns the same MemberViewModel for the same owner.
     */
    private val viewModel: MemberViewModel
        get() = ViewModelProvider(context as ViewModelStoreOwner).get(MemberViewModel::class.java)

    override fun setRootPageHashName(hash: String?) {
        super.setRootPageHashName(hash)
    }

    override fun onBindData(data: Member) {
        // The listener captures this bind's data, so after a rebind the row opens the member bound
        // most recently.
        itemView.setOnClickListener {
            val context = getContext()
            val intent = Intent(context, MemberActivity::class.java).apply {
                putExtra("__intent_data", data)
                AnalyticUtils.addPageSource(this, null, profileSource)
            }
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an activity.
            if (Mama.getActivityFromContext(context) == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The startActivity overload that takes an options bundle exists only from API 16, so
            // older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent, null)
            } else {
                context.startActivity(intent)
            }
        }
        ImageLoader.loadAvatar(binding.image, data)
        binding.name.text = data.formatName(context)
        binding.sign.text = data.sign
        binding.follow.isSelected = data.atted == 1

        // The row for the signed-in user's own account gets no follow button.
        if (data.id == AccountHolder.getUserId()) {
            binding.follow.visibility = View.GONE
        } else {
            binding.follow.visibility = View.VISIBLE
            binding.follow.text = if (data.atted == 1) "已关注" else "关注"
            if (data.atted == 1) {
                binding.follow.setCompoundDrawables(null, null, null, null)
            } else {
                binding.follow.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_plus_topic,
                    0, 0, 0
                )
            }

            // Each tap reads atted at that moment, so repeated taps alternate between follow and
            // unfollow requests.
            binding.follow.setOnClickListener {
                val context = getContext()
                val source = profileSource
                try {
                    if (AuthManager.isLoggedIn()) {
                        if (data.atted == 1) {
                            // Optimistic update: the flag changes before the request is made. The
                            // callback restores 1, redraws the button and shows the error it
                            // receives.
                            data.atted = 0
                            viewModel.cancelAttMember(data.id) {
                                data.atted = 1
                                updateFollowButton(data)
                                ToastUtils.showError(it)
                            }
                        } else {
                            data.atted = 1
                            viewModel.attMember(data.id) {
                                data.atted = 0
                                updateFollowButton(data)
                                ToastUtils.showError(it)
                            }
                        }
                        // Redraws at once from the flipped flag, without waiting for the view
                        // model.
                        updateFollowButton(data)
                    } else {
                        val activity = Mama.getActivityFromContext(context)
                        // LoginAction needs a FragmentActivity activity; without one the click does nothing.
                        if (activity !is FragmentActivity) return@setOnClickListener
                        // The login intent carries source "follow" plus the page source. The
                        // trailing block repeats the logged-in toggle, and launch gets an empty
                        // callback.
                        LoginAction(
                            activity, Intent(context, LoginActivity::class.java)
                                .putExtra("from", "")
                                .putExtra("source", "follow")
                                .apply {
                                    if (source != null) {
                                        AnalyticUtils.addPageSource(this, null, source)
                                    }
                                }) {
                            if (data.atted == 1) {
                                data.atted = 0
                                viewModel.cancelAttMember(data.id) {
                                    data.atted = 1
                                    updateFollowButton(data)
                                    ToastUtils.showError(it)
                                }
                            } else {
                                data.atted = 1
                                viewModel.attMember(data.id) {
                                    data.atted = 0
                                    updateFollowButton(data)
                                    ToastUtils.showError(it)
                                }
                            }
                            updateFollowButton(data)
                        }.launch { }
                    }
                } catch (t: Throwable) {
                    // Any throwable from the tap is printed and logged under "tryActionWithLogin"
                    // instead of reaching the click dispatcher.
                    t.printStackTrace()
                    XlogHelper.logError("tryActionWithLogin", t)
                }
            }
        }
    }

    override fun onUpdateData(data: Member): Boolean {
        return false
    }

    /**
     * Mirrors the button setup in onBindData: when atted == 1 the button is selected, gets the
     * followed text and has all compound drawables cleared; otherwise ic_plus_topic sits at the
     * start edge at its intrinsic size.
     */
    private fun updateFollowButton(data: Member) {
        binding.follow.isSelected = data.atted == 1
        binding.follow.text = if (data.atted == 1) "已关注" else "关注"
        if (data.atted == 1) {
            binding.follow.setCompoundDrawables(null, null, null, null)
        } else {
            binding.follow.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_plus_topic,
                0, 0, 0
            )
        }
    }
}
