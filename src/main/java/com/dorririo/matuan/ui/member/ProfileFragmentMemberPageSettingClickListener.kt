/*
 * Click handler for the collapsed setting view. It opens a settings overlay gated by login and
 * then a report popup, and the chosen reason reports the shown member's id through the view model
 * with a success or failure toast.
 */
package com.dorririo.matuan.ui.member

import android.view.View
import unnamed.ReportDialog as ReportPopup
import unnamed.SettingPopup
import unnamed.ToastUtils

internal class ProfileFragmentMemberPageSettingClickListener(
    private val fragment: ProfileFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        SettingPopup.overlayWithLogin(fragment.binding.settingCollapsed) {
            ReportPopup.show(fragment.binding.settingCollapsed) { reason ->
                fragment.member?.apply {
                    fragment.viewModel.reportMember(
                        id,
                        reason,
                        {
                            ToastUtils.show("举报成功")
                        },
                        {
                            ToastUtils.show("举报失败")
                        }
                    )
                }
            }
        }
    }
}
