/*
 * Receives WeChat SDK callbacks. On create or on a new intent, it looks up the WeChat platform
 * through SocialManager, starts a 500 ms timer that closes the page, and passes the intent to the
 * platform's wxApi, which calls back onReq or onResp. A response first goes to the matching
 * entries in the shared pendingCallbacks list, then to the platform's event handler. Both
 * callbacks then cancel the timer and close the page at once.
 */
package cn.melbezo.frodo.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.SocialManager
import unnamed.WeChatPlatform

open class WeChatActivity : Activity(), IWXAPIEventHandler {

    @JvmField
    var platform: WeChatPlatform? = null
    @JvmField
    var finishJob: Job? = null

    companion object {
        /**
         * This list is shared by all instances. onResp removes each callback after it fires, and
         * finish on any instance clears the whole list.
         */
        @JvmField
        val pendingCallbacks = mutableListOf<ResponseCallback>()
    }

    interface ResponseCallback {

        fun matches(resp: BaseResp): Boolean

        fun onResp(resp: BaseResp)
    }

    override fun finish() {
        pendingCallbacks.clear()
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (platform == null) {
            platform = SocialManager.instance.platform(SocialPlatform.WeChat) as WeChatPlatform?
        }
        // 即使没有回调也在短暂延迟后关闭页面
        finishJob = GlobalScope.launch(Dispatchers.Main) {
            delay(500)
            finish()
        }
        platform?.wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (platform == null) {
            platform = SocialManager.instance.platform(SocialPlatform.WeChat) as WeChatPlatform?
        }
        runCatching {
            // Cancelling the timer from the previous intent means only the newest 500 ms countdown
            // can close the page.
            finishJob?.cancel()
        }
        finishJob = GlobalScope.launch(Dispatchers.Main) {
            delay(500)
            finish()
        }
        platform?.wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        platform?.eventHandler?.onReq(req)
        try {
            finishJob?.cancel()
            finish()
        } catch (ignore: Throwable) {
        }
    }

    override fun onResp(resp: BaseResp) {
        // Looping over a copy lets matched callbacks be removed inside the loop. More than one
        // callback can fire if several match.
        pendingCallbacks.toList().forEach {
            if (it.matches(resp)) {
                it.onResp(resp)
                pendingCallbacks.remove(it)
            }
        }
        try {
            platform?.eventHandler?.onResp(resp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            finishJob?.cancel()
            finish()
        } catch (ignore: Throwable) {
        }
    }
}
