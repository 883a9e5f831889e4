/*
 * Runs the app's login flows from a view model: WeChat authorization, one-key login through
 * OneLoginManager, and phone or SMS-code login, reporting progress and outcome to an AuthCallback.
 * Each flow builds JSON params, sends them to XCAuthRepository inside viewModelScope, and hands
 * the resulting XCAuth to complete. A null repository result is turned into EmptyResultException
 * so it takes the same error path as a thrown failure. One-key failures pass through
 * handleLoginError, which maps some error codes found in the exception message to a user message
 * plus cancel.
 */
package com.dorririo.matuan.ui.auth.model

import android.app.Activity
import androidx.lifecycle.viewModelScope
import cn.melbezo.frodo.social.SocialPlatform
import cn.melbezo.frodo.social.auth.api.entity.WXToken
import cn.melbezo.frodo.social.sdk.SocialException
import com.dorririo.matuan.push.SocketService
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuth
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.AuthCallback
import unnamed.BaseViewModel
import unnamed.JsonMapper
import unnamed.Logger
import unnamed.ReportTracker
import unnamed.SocialAuthManager
import unnamed.SocialCallback
import unnamed.XlogHelper

class LoginViewModel : BaseViewModel() {

    private val repository = XCAuthRepository()

    // 第三方登录
    fun weChatLogin(activity: Activity, authAction: AuthCallback) {
        viewModelScope.launch {
            authAction.onProgress(true)
            val start = Thread.currentThread().name
            Logger.d("launch", "Thread end:$start")
            // The outcome arrives through these callbacks. Failure and user cancel both reach
            // onError as a SocialException and differ only in the message text.
            SocialAuthManager.authorize(
                activity,
                SocialPlatform.WeChat,
                object : SocialCallback<WXToken> {
                    override fun onFail(platform: SocialPlatform, errMsg: String) {
                        XlogHelper.logError("Social", "$platform  $errMsg")
                        authAction.onError(SocialException("授权失败:$errMsg"))
                    }

                    override fun onCancel(platform: SocialPlatform) {
                        XlogHelper.logDebug("Social", "$platform  onCancel")
                        authAction.onError(SocialException("取消登录"))
                    }

                    override fun onSuccess(
                        platform: SocialPlatform,
                        info: JSONObject?,
                        token: WXToken?
                    ) {
                        // the auth info and token carry credentials, so they are not logged
                        XlogHelper.logDebug("Social", "$platform  info received")
                        XlogHelper.logDebug("Social", "$platform  token received")
                        val params = JsonMapper.copyObject(info)
                        // The auth info's code field is sent again under access_token, as an empty
                        // string if code is absent. For example, {code:"abc"} gains access_token
                        // "abc", device_info and open_type.
                        params.put("access_token", params.optString("code"))
                        params.put("device_info", AuthManager.getDeviceInfo())
                        params.put("open_type", LoginType.WeChat.type)
                        // onSuccess is not a suspend function, so a new coroutine is launched for
                        // the suspending openLogin call.
                        viewModelScope.launch {
                            try {
                                val result = repository.openLogin(params)
                                // 设置登录信息
                                complete(LoginType.WeChat, authAction, result ?: throw com.dorririo.matuan.api.EmptyResultException())
                            } catch (e: Throwable) {
                                authAction.onError(e)
                            }
                        }
                    }
                }
            )
        }
    }

    fun handleLoginError(authAction: AuthCallback, throwable: Throwable) {
        try {
            // The throwable message is expected to be JSON carrying a code. If parsing throws, the
            // catch below forwards the original throwable, and a null result is also forwarded
            // unchanged.
            val result = JsonMapper.parse(throwable.message)
            Logger.d("AuthAction_result", result.toString())
            if (result != null) {
                // For the no-network code and the three codes below, the user gets a message and
                // the callback receives onCancel instead of onError.
                if (result.optString("code") == OneLoginManager.codeNoMobileNetwork) {
                    authAction.onMessage("网络已断开，请检查一下网络连接哦")
                    authAction.onCancel()
                } else if (
                    (result.optString("code") == OneLoginManager.codeTokenFailed)
                    || (result.optString("code") == OneLoginManager.codeTimeout)
                    || (result.optString("code") == OneLoginManager.codeUnknownCarrier)
                ) {
                    authAction.onMessage("一键登录失败，请用手机号登录吧")
                    authAction.onCancel()
                } else {
                    authAction.onError(throwable)
                }
            } else {
                authAction.onError(throwable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 不是JSON， 直接抛返回异常
            authAction.onError(throwable)
        }
    }


    // 一键登录
    fun doOneLogin(authAction: AuthCallback) {
        // Takes three lambdas: a success callback that receives JSON, then two failure callbacks
        // that differ only in the tag sent to ReportTracker ("login_fail" or "token_fail").
        OneLoginManager.loginWithOneKey(
            { json: JSONObject ->
                viewModelScope.launch {
                    try {
                        val result = repository.openLogin(json)
                        // 设置登录信息
                        complete(LoginType.OneKey, authAction, result ?: throw com.dorririo.matuan.api.EmptyResultException())
                    } catch (e: Throwable) {
                        // The callback is notified before the failure is reported, and a null
                        // message is reported as an empty string.
                        handleLoginError(authAction, e)
                        ReportTracker.reportLoginFailure("login_fail", e.message ?: "")
                    }
                }
            },
            { throwable: Throwable ->
                handleLoginError(authAction, throwable)
                ReportTracker.reportLoginFailure("login_fail", throwable.message ?: "")
            },
            { it: Throwable ->
                handleLoginError(authAction, it)
                ReportTracker.reportLoginFailure("token_fail", it.message ?: "")
            }
        )
    }

    // 一键登录
    fun loginWithOneKey(authAction: AuthCallback) {
        // Progress is turned on here, before delegating. doOneLogin itself never sets progress.
        authAction.onProgress(true)
        doOneLogin(authAction)
    }

    fun phoneLogin(json: JSONObject, authAction: AuthCallback) {
        authAction.onProgress(true)
        viewModelScope.launch {
            try {
                val result = repository.phoneLogin(json)
                // 设置登录信息
                complete(LoginType.Phone, authAction, result ?: throw com.dorririo.matuan.api.EmptyResultException())
            } catch (e: Throwable) {
                authAction.onError(e)
                ReportTracker.reportLoginFailure("login_fail", e.message ?: "")
            }
        }
    }

    fun sendLoginSMSCode(
        json: JSONObject,
        authAction: AuthCallback,
        call: suspend () -> Unit
    ) {
        viewModelScope.launch {
            try {
                // This adds device_info to the caller's own JSONObject before the request is sent.
                json.put("device_info", AuthManager.getDeviceInfo())
                val result = repository.sendLoginSMSCode(json)
                // The did from the response is passed to forceUpdate, possibly as null. The call
                // lambda runs only if the request succeeds, and an exception thrown by call also
                // ends up in onError.
                AuthManager.forceUpdate(result?.did)
                call()
            } catch (e: Throwable) {
                authAction.onError(e)
            }
        }
    }

    /**
     * Auth is stored first, then the socket token is reset, then progress is cleared and success
     * is signalled. An exception at any of these steps goes to onError, and the steps after it do
     * not run.
     */
    suspend fun complete(
        loginType: LoginType,
        authAction: AuthCallback,
        xcAuth: XCAuth
    ) {
        try {
            // 设置登录信息
            AuthManager.updateAuth(loginType, xcAuth)
            SocketService.resetTokenAndSync()
            authAction.onProgress(false)
            authAction.onSuccess(xcAuth)
        } catch (e: Throwable) {
            authAction.onError(e)
        }
    }

    fun cancelAll() {
        // This cancels viewModelScope itself, not just its current children, so any later launch
        // in this view model is cancelled at once.
        viewModelScope.cancel()
    }

}
