package unnamed

import android.app.Activity
import cn.melbezo.frodo.social.SocialPlatform
import cn.melbezo.frodo.social.WeChatActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.json.JSONObject

/**
 * Third-party sign-in. WeChat: an authorization request through the registered WeChat platform's
 * API; WeChat answers through WeChatActivity, whose SendAuth response (the code) goes to the
 * callback. Other platforms are not signed in with and fail.
 */
object SocialAuthManager {

    fun <T> authorize(activity: Activity, platform: SocialPlatform, callback: SocialCallback<T>) {
        if (platform != SocialPlatform.WeChat) {
            callback.onFail(platform, "unsupported platform $platform")
            return
        }
        val api = (SocialManager.instance.platform(SocialPlatform.WeChat) as? WeChatPlatform)?.wxApi
        if (api == null || !api.isWXAppInstalled) {
            callback.onFail(platform, "微信未安装")
            return
        }
        val state = "login_" + System.currentTimeMillis()
        val pending = object : WeChatActivity.ResponseCallback {
            override fun matches(resp: BaseResp): Boolean = resp is SendAuth.Resp && resp.state == state

            override fun onResp(resp: BaseResp) {
                val auth = resp as SendAuth.Resp
                when (auth.errCode) {
                    BaseResp.ErrCode.ERR_OK ->
                        callback.onSuccess(platform, JSONObject().put("code", auth.code), null)
                    BaseResp.ErrCode.ERR_USER_CANCEL -> callback.onCancel(platform)
                    else -> callback.onFail(platform, auth.errStr ?: "errCode ${auth.errCode}")
                }
            }
        }
        WeChatActivity.pendingCallbacks.add(pending)
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            this.state = state
        }
        if (!api.sendReq(req)) {
            WeChatActivity.pendingCallbacks.remove(pending)
            callback.onFail(platform, "sendReq failed")
        }
    }
}
