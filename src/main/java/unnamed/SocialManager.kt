package unnamed

import android.content.Context
import cn.melbezo.frodo.social.SocialPlatform
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The social platforms the app is set up with, and their share registrations. A platform that
 * was never set up is looked up as null.
 */
class SocialManager private constructor() {

    private val platforms = HashMap<SocialPlatform, Any>()
    private val shareMetas = HashMap<SocialPlatform, ShareMeta>()

    fun platform(platform: SocialPlatform): Any? = platforms[platform]

    fun shareMeta(platform: SocialPlatform): ShareMeta? = shareMetas[platform]

    /**
     * WeChat under the app's id: the SDK's API for sign-in and WeChat's callback (WeChatActivity),
     * and the share registration of WeChat friends and timeline.
     */
    fun registerWeChat(context: Context, appId: String) {
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)
        platforms[SocialPlatform.WeChat] = WeChatPlatform(api, null)
        shareMetas[SocialPlatform.WeChat] = ShareMeta(appId)
        shareMetas[SocialPlatform.WeChatFeed] = ShareMeta(appId)
    }

    companion object {
        val instance = SocialManager()
    }
}
