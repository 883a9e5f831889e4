package com.dorririo.matuan.ui.member.model

import unnamed.ToastUtils

/**
 * Error path of updateMemberAtt: it only passes the throwable to ToastUtils.e and never rethrows
 * it.
 */
private fun updateMemberAttError1(e: Throwable) {
    ToastUtils.showError(e)
}
