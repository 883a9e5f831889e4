/*
 * Runs a one-key phone-number login and keeps a cached copy of the phone info a carrier auth
 * client returns. prefetchPhoneInfo runs on an IO coroutine: it checks that the client is
 * available, sets authAvailable, and stores phoneInfo. isPhoneInfoReady reads both of those
 * values, so it only returns true after a prefetch has finished. loginWithOneKey uses a new client
 * to get phone info and then a login token, and passes a JSON login body to success.
 * buildAgreementText adds clickable, coloured agreement titles to consent text, and AgreementSpan
 * opens each one in BrowserActivity.
 */
package com.dorririo.matuan.ui.auth.model

import android.Manifest
import android.annotation.SuppressLint
import android.app.ContextProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.webview.BrowserActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import unnamed.DomainUrlResolver
import unnamed.Logger
import unnamed.PermissionUtils
import unnamed.PhoneAuthClient
import unnamed.PhoneInfo
import unnamed.XlogHelper

object OneLoginManager {
    val codeNoMobileNetwork = "600008"
    val codeTokenFailed = "600011"
    val codeTimeout = "600015"
    val codeUnknownCarrier = "600009"

    /**
     * Holds the last valid phone info from a prefetch, or null. Only code in this object can
     * change it.
     */
    var phoneInfo: PhoneInfo? = null
        private set
    /**
     * Only prefetchPhoneInfo sets this, and only to true. Nothing here resets it, so after the
     * first successful availability check, readiness depends on phoneInfo alone.
     */
    private val authAvailable: AtomicBoolean = AtomicBoolean(false)

    fun clearPhoneInfo() {
        phoneInfo = null
    }

    /**
     * Copies phoneInfo into a local first, so the null check and isValid run on the same object
     * even if the IO coroutine replaces the field.
     */
    fun isPhoneInfoReady(): Boolean {
        val info = phoneInfo
        return info != null && info.isValid() && authAvailable.get()
    }

    /**
     * Checks READ_PHONE_STATE against the application context. In this object the result is only
     * written to the prefetch log.
     */
    fun hasPhonePermission(): Boolean {
        return PermissionUtils.hasPermissions(
            ContextProvider.get(),
            Manifest.permission.READ_PHONE_STATE
        )
    }

    /**
     * Each stage reports to its own callback: failed when getting phone info fails, failedToken
     * when getting the token fails, and success with the built JSON.
     */
    fun loginWithOneKey(
        success: (loginInfo: JSONObject) -> Unit,
        failed: (err: Throwable) -> Unit,
        failedToken: (err: Throwable) -> Unit
    ) {
        // A new client is made for each call. Every callback that ends the flow releases it.
        val phoneAuth = PhoneAuthClient(ContextProvider.get(), false)
        phoneAuth.getPhoneInfo(object : PhoneAuthClient.PhoneInfoListener {
            override fun onGetFailed(e: Exception) {
                XlogHelper.logError("Login", "onGetFailed; exception: $e")
                failed.invoke(e)
                phoneAuth.release()
            }

            override fun onGetPhoneInfo(info: PhoneInfo?) {
                XlogHelper.logError("Login", "onGetPhoneInfo; exception: $info")

                // The token is requested as soon as phone info arrives, and the info value itself
                // is not checked.
                phoneAuth.getLoginToken(object : PhoneAuthClient.TokenListener {
                    override fun onTokenFailed(e: Exception) {
                        XlogHelper.logError("Login", "onTokenFailed; exception: $e")
                        failedToken.invoke(e)
                        phoneAuth.release()
                    }

                    override fun onTokenSuccess(accessToken: String) {
                        // The body holds device_info, open_type from LoginType.OneKey, login_type
                        // 1 and the carrier access_token.
                        val loginInfo = JSONObject()
                        loginInfo.put("device_info", AuthManager.getDeviceInfo())
                        loginInfo.put("open_type", LoginType.OneKey.type)
                        loginInfo.put("login_type", 1)
                        loginInfo.put("access_token", accessToken)
                        // The client is released before success runs, so the caller's handler
                        // cannot reuse it.
                        phoneAuth.release()

                        success.invoke(loginInfo)
                    }

                })
            }

        })

    }

    /**
     * Returns the launched Job at once. A GlobalScope launch is not a child of runBlocking, so
     * runBlocking does not wait for the fetch to finish.
     */
    @SuppressLint("RestrictedApi")
    fun prefetchPhoneInfo(): Job = runBlocking {
        XlogHelper.logDebug("AuthManager", "prefetchPhoneInfo")

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val appContext: Context = ContextProvider.get()

                val phoneAuth = PhoneAuthClient(appContext, false)
                // If the client is unavailable, the cache is cleared and the client released, and
                // authAvailable stays as it was.
                if (!phoneAuth.isAuthAvailable()) {
                    val hasPhoneStatePermission = hasPhonePermission()
                    Logger.i(
                        "AuthManager",
                        " read phone state = $hasPhoneStatePermission"
                    )
                    setPhoneInfo(
                        null, "ali sdk not support, read phone state = $hasPhoneStatePermission"
                    )
                    clearPhoneInfo()
                    phoneAuth.release()
                    return@launch
                }
                authAvailable.set(true)
                Logger.i(
                    "AuthManager",
                    "AlibabaPhoneAuth authAvailable"
                )

                // A valid cached value skips the carrier request, so repeated prefetches cost only
                // the availability check.
                val phoneInfo = phoneInfo
                if (phoneInfo != null && phoneInfo.isValid()) {
                    Logger.i(
                        "AuthManager",
                        "has valid phone info = $phoneInfo skip get phone info"
                    )
                    phoneAuth.release()
                    return@launch
                }
                Logger.i("AuthManager", "getPhone; start ")
                // 请求取号
                phoneAuth.getPhoneInfo(object : PhoneAuthClient.PhoneInfoListener {
                    override fun onGetFailed(e: Exception) {
                        Logger.i("AuthManager", "getPhone; failed e = $e")
                        setPhoneInfo(
                            null, e.toString()
                        )
                        phoneAuth.release()
                    }

                    override fun onGetPhoneInfo(phoneInfo: PhoneInfo) {
                        Logger.i("AuthManager", "getPhone; success phone info = $phoneInfo")
                        // Only valid info is stored. Invalid info or a failure stores null, so
                        // isPhoneInfoReady turns false.
                        if (phoneInfo.isValid()) {
                            setPhoneInfo(phoneInfo, null)
                        } else {
                            setPhoneInfo(null, "phone info data is invalid")
                        }
                        phoneAuth.release()
                    }
                })

            } catch (t: Throwable) {
                // Any throwable from the context lookup or the client also resets the cache to
                // null.
                t.printStackTrace()
                Logger.i("AuthManager", "getPhone; failed e = $t")
                setPhoneInfo(
                    null, "prefetch failed e = $t"
                )
            }
        }
    }

    /**
     * Only info is stored. msg does not affect any state.
     */
    private fun setPhoneInfo(info: PhoneInfo?, msg: String?) {
        phoneInfo = info
    }

    /**
     * Returns text unchanged when there is no info or no protocol. Otherwise it inserts three
     * bracketed titles, one after another, at position.
     */
    fun buildAgreementText(text: CharSequence, position: Int, info: PhoneInfo?): CharSequence {
        if (info == null || !info.hasProtocol()) {
            return text
        }
        var insert = position
        // A negative position means append. For example, text of length 10 with position -1
        // inserts at 10.
        if (insert < 0) {
            insert = text.length
        }
        val vendor = "《${info.protocolName()}》"
        val builder = SpannableStringBuilder(text)
        builder.insert(insert, "")
        insert += 0
        builder.insert(insert, vendor)
        // The spans are exclusive at both ends, so the next title, inserted at this span's end, is
        // not absorbed into it.
        builder.setSpan(AgreementSpan(info.protocolUrl() ?: ""), insert, insert + vendor.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#87572A")), insert, insert + vendor.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Worked example: text length 10, protocolName "X". The vendor title "《X》" covers 10–13,
        // the user agreement title 13–19 and the privacy title 19–25.
        insert += vendor.length
        val userAgreement = "《用户协议》"
        builder.insert(insert, userAgreement)
        val url = DomainUrlResolver.resolve("https://\$\$\$\$\$/agreement/user")
        builder.setSpan(AgreementSpan(url), insert, insert + userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#87572A")), insert, insert + userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        insert += userAgreement.length
        val priv = "《隐私协议》"
        builder.insert(insert, priv)
        val privacyUrl = DomainUrlResolver.resolve("https://\$\$\$\$\$/agreement/private")
        builder.setSpan(AgreementSpan(privacyUrl), insert, insert + priv.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#87572A")), insert, insert + priv.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * Each click opens BrowserActivity, with this span's url in the "url" extra, from the clicked
     * view's context.
     */
    class AgreementSpan(private val url: String) : ClickableSpan() {

        override fun onClick(widget: View) {
            val context = widget.context
            val bundle = Bundle()
            bundle.putString("url", url)
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            // Uses the paint's link colour for the link text.
            ds.color = ds.linkColor
            ds.isUnderlineText = false // 去掉下划线
        }
    }
}
