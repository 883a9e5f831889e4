/*
 * Connects the refresh layout's pull-to-refresh and load-more gestures to the profile screen.
 * Refresh reloads the member through the profile view model and also forwards to the pager page
 * now on screen. Load-more only forwards to that page. Inside each `with(fragment)` block, the
 * local `fragment` hides the outer property and refers to the page, not the profile.
 */
package com.dorririo.matuan.ui.member

import android.view.View
import android.widget.FrameLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

class ProfileRefreshListener(
    private val fragment: ProfileFragment,
    private val memberId: Long
) : OnRefreshLoadMoreListener {

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        with(fragment) {
            // Forwards only when the current page itself implements the listener; otherwise nothing
            // happens.
            val fragment = pagerAdapter?.getFragment(binding.viewPager.currentItem)
            if (fragment is OnRefreshLoadMoreListener) {
                fragment.onLoadMore(refreshLayout)
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        with(fragment) {
            // The lambda is handed to loadMember together with the profile fragment. It copies
            // `topMargin` into backBan's layout params and assigns them back so the view picks up
            // the change, and only then shows rootBan.
            viewModel.loadMember(memberId, fragment) {
                binding.backBan.apply {
                    val param = layoutParams as FrameLayout.LayoutParams
                    param.topMargin = topMargin
                    layoutParams = param
                }.also {
                    binding.rootBan.visibility = View.VISIBLE
                }
            }
            // The page refresh is forwarded here, outside the loadMember callback, so it does not
            // wait for the member reload.
            val fragment = pagerAdapter?.getFragment(binding.viewPager.currentItem)
            if (fragment is OnRefreshLoadMoreListener) {
                fragment.onRefresh(refreshLayout)
            }

        }
    }
}
