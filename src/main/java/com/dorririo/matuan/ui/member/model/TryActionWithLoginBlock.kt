/*
 * Builds a login-result handler that toggles following a member: a followed member is unfollowed,
 * any other is followed. Errors become toasts, and on success the new relation is stored on the
 * member before update runs.
 */
package com.dorririo.matuan.ui.member.model

import com.dorririo.matuan.api.entity.Member
import unnamed.LoginResult
import unnamed.ToastUtils

fun tryActionWithLoginBlock(
    model: MemberViewModel,
    member: Member,
    update: () -> Unit
): (LoginResult) -> Unit {
    // The LoginResult argument is never inspected, so every result triggers the toggle.
    return {
        if (member.isFollowed()) {
            model.cancelAttMember(member.id, { ToastUtils.showError(it) }, { relation ->
                member.relation = relation
                update()
            })
        } else {
            model.attMember(member.id, { ToastUtils.showError(it) }, { relation ->
                member.relation = relation
                update()
            })
        }
    }
}
