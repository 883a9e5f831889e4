package unnamed

import cn.melbezo.frodo.social.SocialPlatform
import cn.melbezo.frodo.social.sdk.SocialException

/** Told when a share to a social platform fails (BaseMamaActivity.ShareFailureListener). */
interface ShareCallback {
    fun onShareFailure(type: SocialPlatform, error: SocialException)
}
