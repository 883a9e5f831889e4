package cn.melbezo.frodo.social

import android.content.Intent
import android.os.Bundle
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class WeChatActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** WeChat's answer as WeChat sends it to the app's WXEntryActivity: the SDK's channel extras with their checksum, and the response. */
    private fun fromWeChat(resp: BaseResp): Intent {
        val content = "weixin://sendresp"
        val version = 0x28000000
        return Intent(app, WXEntryActivity::class.java).putExtras(Bundle().apply { resp.toBundle(this) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, version, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
    }

    @Test
    fun weChatsSignInAnswerReachesTheWaitingCallbackThenThePageCloses() {
        TestServer.start()
        val heard = ArrayList<String>()
        WeChatActivity.pendingCallbacks.add(object : WeChatActivity.ResponseCallback {
            override fun matches(resp: BaseResp) = resp is SendAuth.Resp && resp.state == "login_1"
            override fun onResp(resp: BaseResp) { heard.add((resp as SendAuth.Resp).code) }
        })
        val answer = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; state = "login_1"; code = "wx-code" }

        val page = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(answer)).create().get()

        assertEquals(listOf("wx-code"), heard)
        assertTrue(page.isFinishing)
        assertTrue(WeChatActivity.pendingCallbacks.isEmpty())
    }
}
