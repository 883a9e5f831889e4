package com.dorririo.matuan

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.ProfileActivityNew
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.enter.AudioVerifyActivity
import com.dorririo.matuan.ui.enter.EnterAvatarActivity
import com.dorririo.matuan.ui.enter.EnterNameActivity
import com.dorririo.matuan.ui.enter.EnterStageActivity
import unnamed.AccountHolder
import unnamed.AnalyticUtils
import unnamed.LoginAction
import unnamed.XlogHelper

/**
 * Login gates: each runs [attempt] at once when its condition holds, otherwise opens its screen
 * for a result from the hosting FragmentActivity and runs [attempt] when that screen returns
 * RESULT_OK. Without a FragmentActivity host nothing opens; failures are logged, never rethrown.
 */
fun Context.tryActionWithLogin(from: String, source: String, page: String? = null, attempt: () -> Unit) {
    try {
        if (AuthManager.isLoggedIn()) {
            attempt()
        } else {
            val host = Mama.AppHost.getActivityFromContext(this)
            if (host is FragmentActivity) {
                val intent = Intent(this, LoginActivity::class.java)
                    .putExtra("from", from)
                    .putExtra("source", source)
                if (page != null) {
                    AnalyticUtils.addPageSource(intent, null, page)
                }
                LoginAction(host, intent) { attempt() }.launch(TryActionWithLoginErrorHandler)
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        XlogHelper.logError("tryActionWithLogin", e)
    }
}

/** Runs [attempt] when the member's profile is complete (profileStatus 1), else after ProfileActivityNew. */
fun Context.tryActionWithProfileMember(attempt: () -> Unit) {
    try {
        if (AccountHolder.getMember()?.isreg == 1) {
            attempt()
        } else {
            val host = Mama.AppHost.getActivityFromContext(this)
            if (host is FragmentActivity) {
                LoginAction(host, Intent(this, ProfileActivityNew::class.java)) { attempt() }
                    .launch(TryActionWithProfileMemberErrorHandler)
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        XlogHelper.logError("tryActionWithProfileMember", e)
    }
}

private fun Context.tryActionWithScreen(
    name: String,
    intent: Intent,
    onError: (unnamed.ActionResult) -> Unit,
    attempt: () -> Unit
) {
    try {
        val host = Mama.AppHost.getActivityFromContext(this)
        if (host is FragmentActivity) {
            LoginAction(host, intent) { attempt() }.launch(onError)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        XlogHelper.logError(name, e)
    }
}

/** Nickname step of the onboarding chain (EnterNameActivity). */
fun Context.tryActionWithSetName(attempt: () -> Unit) =
    tryActionWithScreen("tryActionWithSetName", Intent(this, EnterNameActivity::class.java),
        TryActionWithSetNameErrorHandler, attempt)

/** Avatar step of the onboarding chain (EnterAvatarActivity). */
fun Context.tryActionWithSetAvatar(attempt: () -> Unit) =
    tryActionWithScreen("tryActionWithSetAvatar", Intent(this, EnterAvatarActivity::class.java),
        TryActionWithSetAvatarErrorHandler, attempt)

/** Life-stage step of the onboarding chain (EnterStageActivity); [source] goes as extra "source". */
fun Context.tryActionWithSetStage(source: String, attempt: () -> Unit) =
    tryActionWithScreen("tryActionWithSetStage",
        Intent(this, EnterStageActivity::class.java).putExtra("source", source),
        TryActionWithSetStageErrorHandler, attempt)

/** Voice verification (AudioVerifyActivity) before [attempt]. */
fun Context.tryActionWithVerify(attempt: () -> Unit) =
    tryActionWithScreen("tryActionWithVerify", Intent(this, AudioVerifyActivity::class.java),
        TryActionWithVerifyErrorHandler(null), attempt)
