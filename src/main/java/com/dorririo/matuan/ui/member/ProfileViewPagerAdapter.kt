/*
 * Supplies the profile pager's pages. The page count follows ProfileFragment.tabs, and getItem
 * delegates to createFragment. Every position builds a PostNoteFragment for the same member and
 * source, because the `when` has only an `else` branch. Each page's empty callback writes back
 * into the profile's view model and may reveal the profile's empty layout, but only when
 * fromSource is "my".
 */
package com.dorririo.matuan.ui.member

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import unnamed.TabFragmentPagerAdapter

class ProfileViewPagerAdapter(
    val fragment: ProfileFragment,
    val memberId: Long,
    manager: FragmentManager,
    behavior: Int
) :
    TabFragmentPagerAdapter(manager, behavior) {

    override fun getCount(): Int = ProfileFragment.tabs.size

    override fun getItem(position: Int): Fragment = createFragment(position)

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            else -> {
                PostNoteFragment.FACTORY.newInstance(memberId, fragment.fromSource).apply {
                    setEmptyCallback { empty ->
                        if ("my" == fragment.fromSource) {
                            fragment.viewModel.visibleToUser = empty
                            if (empty) {
                                // The empty layout appears only when the stored count is zero or
                                // below and the stage dialog is not showing. The count is then set
                                // to exactly 0, so a stored -1 becomes 0.
                                if (fragment.viewModel.getDataCount() <= 0) {
                                    if (!fragment.isStageDialogShown) {
                                        fragment.binding.emptyLayout.visibility = View.VISIBLE
                                        fragment.viewModel.setDataCount(0)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
