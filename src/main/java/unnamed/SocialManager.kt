package unnamed

import cn.melbezo.frodo.social.SocialPlatform

/**
 * The social platforms the app is set up with, and their share registrations. A platform that
 * was never set up is looked up as null.
 */
class SocialManager private constructor() {

    private val platforms = HashMap<SocialPlatform, Any>()
    private val shareMetas = HashMap<SocialPlatform, ShareMeta>()

    fun platform(platform: SocialPlatform): Any? = platforms[platform]

    fun shareMeta(platform: SocialPlatform): ShareMeta? = shareMetas[platform]

    companion object {
        val instance = SocialManager()
    }
}
