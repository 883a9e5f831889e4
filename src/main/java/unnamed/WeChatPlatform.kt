package unnamed

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat as a social platform: the SDK handle that decodes WeChat's callback intents and the
 * handler that receives the decoded requests and responses.
 */
class WeChatPlatform(
    val wxApi: IWXAPI?,
    val eventHandler: IWXAPIEventHandler?,
)
