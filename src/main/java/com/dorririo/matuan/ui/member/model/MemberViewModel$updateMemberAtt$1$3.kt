package com.dorririo.matuan.ui.member.model

import unnamed.ToastUtils

/**
 * Another error path of updateMemberAtt, which also only hands the throwable to ToastUtils.e.
 */
private fun updateMemberAttError3(e: Throwable) {
    ToastUtils.showError(e)
}
