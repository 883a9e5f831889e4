package unnamed

import cn.melbezo.frodo.social.SocialPlatform
import org.json.JSONObject

/** Outcome of a third-party authorization (SocialAuthManager.authorize). */
interface SocialCallback<T> {
    fun onFail(platform: SocialPlatform, errMsg: String)

    fun onCancel(platform: SocialPlatform)

    /** [info] holds the platform's answer (WeChat: its "code"); [token] when the platform gives one. */
    fun onSuccess(platform: SocialPlatform, info: JSONObject?, token: T?)
}
