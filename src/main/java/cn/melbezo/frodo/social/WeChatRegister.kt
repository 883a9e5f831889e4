/*
 * Registers the app with the WeChat SDK again when a broadcast arrives. It creates an API object
 * with no app id and registers the appId from SocialManager's WeChat share metadata, skipping this
 * when the metadata is null. refreshFilter matches that broadcast.
 */
package cn.melbezo.frodo.social

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import unnamed.SocialManager

class WeChatRegister: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val wxApi = WXAPIFactory.createWXAPI(context, null)
            val meta = SocialManager.instance.shareMeta(SocialPlatform.WeChat)
            meta?.let { wxApi.registerApp(it.appId) }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    companion object{
        @JvmStatic
        val refreshFilter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
    }

}
