package cn.melbezo.frodo.social

import android.content.Intent
import android.os.Bundle
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import unnamed.WeChatPlatform

@RunWith(AppTestRunner::class)
class WeChatActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The WeChat SDK's decoding of WeChat's intent: its implementation classes carry no stack map
     * frames and fail the JVM's verifier, so the answer is read back from the intent's extras here.
     */
    private val weChatSdk = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
        if (method.name != "handleIntent") throw UnsupportedOperationException(method.name)
        (args[1] as IWXAPIEventHandler).onResp(SendMessageToWX.Resp((args[0] as Intent).extras))
        true
    } as IWXAPI

    private fun fromWeChat(resp: BaseResp) =
        Intent(app, WXEntryActivity::class.java).putExtras(Bundle().apply { resp.toBundle(this) })

    private fun callback(transaction: String, heard: MutableList<String>) =
        WeChatActivity.pendingCallbacks.add(object : WeChatActivity.ResponseCallback {
            override fun matches(resp: BaseResp) = resp.transaction == transaction
            override fun onResp(resp: BaseResp) { heard.add("callback ${resp.errCode}") }
        })

    @Test
    fun weChatsAnswerReachesTheWaitingCallbackAndTheHandlerThenThePageCloses() {
        val heard = ArrayList<String>()
        callback("share_1", heard)
        val handler = object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq) {}
            override fun onResp(resp: BaseResp) { heard.add("handler ${resp.transaction}") }
        }
        val answer = SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; transaction = "share_1" }

        val controller = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(answer))
        controller.get().platform = WeChatPlatform(weChatSdk, handler)
        val page = controller.create().get()

        assertEquals(listOf("callback 0", "handler share_1"), heard)
        assertTrue(page.isFinishing)
        assertTrue(WeChatActivity.pendingCallbacks.isEmpty())
    }

    @Test
    fun anAnswerToAnotherRequestLeavesTheCallbackUncalled() {
        val heard = ArrayList<String>()
        callback("share_2", heard)
        val answer = SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; transaction = "other" }
        val controller = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(answer))
        controller.get().platform = WeChatPlatform(weChatSdk, null)

        assertTrue(controller.create().get().isFinishing)
        assertTrue(heard.isEmpty())
    }
}
