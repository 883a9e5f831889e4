package unnamed

import android.content.Intent
import cn.melbezo.frodo.social.SocialPlatform
import cn.melbezo.frodo.social.sdk.SocialException
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * Hands share results that come back to a screen, by intent or by activity result, to a share
 * callback. A WeChat share response (the extras of a SendMessageToWX.Resp) that is not ERR_OK is
 * reported as a failure of the WeChat platform.
 */
object ShareManager {

    private const val COMMAND_TYPE = "_wxapi_command_type"

    /** The callback of the last handleIntent; activity results go to it. */
    private var callback: ShareCallback? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = callback ?: return
        data?.let { handleIntent(it, callback) }
    }

    fun handleIntent(intent: Intent, callback: ShareCallback) {
        this.callback = callback
        val extras = intent.extras ?: return
        if (extras.getInt(COMMAND_TYPE) != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) return
        val resp = SendMessageToWX.Resp(extras)
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            callback.onShareFailure(SocialPlatform.WeChat, SocialException(resp.errStr ?: "errCode ${resp.errCode}"))
        }
    }
}
