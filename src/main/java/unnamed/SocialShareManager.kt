package unnamed

import android.app.Activity
import cn.melbezo.frodo.social.SocialPlatform
import cn.melbezo.frodo.social.sdk.SocialException

/**
 * Sends shares to the platform's share handler. WeChat friends and timeline both go through the
 * WeChat OpenSDK, set up on first use with the share registration SocialManager holds.
 */
class SocialShareManager private constructor() {

    private val handlers = HashMap<SocialPlatform, ShareHandler>()

    private fun handler(activity: Activity, platform: SocialPlatform): ShareHandler? {
        handlers[platform]?.let { return it }
        if (platform != SocialPlatform.WeChat && platform != SocialPlatform.WeChatFeed) return null
        val meta = SocialManager.instance.shareMeta(platform) ?: return null
        val handler = WeChatShareHandler()
        handler.init(activity.application, meta)
        handlers[platform] = handler
        return handler
    }

    fun isSupported(activity: Activity, platform: SocialPlatform): Boolean =
        handler(activity, platform)?.isInstalled(activity) ?: false

    fun share(activity: Activity, platform: SocialPlatform, media: ShareMedia, callback: ShareCallback?) {
        val handler = handler(activity, platform)
        if (handler == null) {
            callback?.onShareFailure(platform, SocialException("$platform is not set up"))
            return
        }
        handler.share(platform, activity, media, callback)
    }

    companion object {
        val instance = SocialShareManager()
    }
}
