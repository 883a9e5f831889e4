/*
 * Acts as a RequestCallback that reruns model.setLifeStage with the same stage, member, baby list
 * and callbacks whenever a user id is present. An error shows a toast, then either retries or
 * passes the throwable to failure. Completion retries only when signed in, ignoring its Boolean
 * flag.
 */
package com.dorririo.matuan.ui.member.model

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import unnamed.AccountHolder
import unnamed.RequestCallback
import unnamed.ToastUtils

class SetLifeStageCheckMidCallback(
    private val model: MemberViewModel,
    private val stage: Int,
    private val memberId: Long,
    private val list: List<com.dorririo.matuan.api.entity.Baby>,
    private val success: suspend (com.dorririo.matuan.api.entity.Member) -> Unit,
    private val failure: suspend (Throwable) -> Unit
) : RequestCallback {

    override fun onError(throwable: Throwable) {
        ToastUtils.showError(throwable)
        // With a signed-in user the request is retried, otherwise the failure is reported
        if (AccountHolder.getUserId() != 0L) {
            model.setLifeStage(stage, memberId, list, success, failure)
        } else {
            // failure is a suspend lambda, so it must run in a coroutine; viewModelScope ties it
            // to the view model's lifetime.
            model.viewModelScope.launch {
                failure(throwable)
            }
        }
    }

    override fun onComplete(success: Boolean) {
        if (AccountHolder.getUserId() != 0L) {
            // The Boolean parameter shadows the stored callback, so this.success is needed to pass
            // the lambda rather than the flag.
            model.setLifeStage(stage, memberId, list, this.success, failure)
        }
    }
}
