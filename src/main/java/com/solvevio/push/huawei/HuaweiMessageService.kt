/*
 * Receives HMS push callbacks. Each incoming message is logged; when its message id is "0", the
 * JSON "content" field of its data is parsed into a PushMessage and passed to PushManager under
 * the "hw" channel. A new non-empty token is reported to PushManager as the "hw" registration id,
 * and the remaining callbacks only log.
 */
package com.solvevio.push.huawei

import android.text.TextUtils
import android.util.Log
import cn.melsania.push.PushMessage
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import unnamed.JsonMapper
import unnamed.PushManager

class HuaweiMessageService : HmsMessageService() {

    /**
     * Only logs; the message is not used.
     */
    fun processNow(remoteMessage: RemoteMessage?) {
        Log.d("Huawei", "Processing now.")
    }

    fun handleDataMessage(remoteMessage: RemoteMessage?) {
        remoteMessage ?: return
        // Only message id "0" is parsed; any other id, including null, is ignored.
        when (remoteMessage.messageId) {
            "0" -> try {
                if (remoteMessage.data != null) {
                    Log.e("Huawei", "onMessageReceived" + remoteMessage.data)
                    // The data string is parsed as a JSON object, and the push payload inside its
                    // content field is a JSON string of its own, so it is parsed a second time
                    // below.
                    val json = JsonMapper.toJsonObject(remoteMessage.data)
                    Log.e("Huawei", json.toString())
                    val content: String? = json.getString("content")
                    // Skips missing or empty content, so PushMessage.fromJson never sees an empty
                    // string.
                    if (!TextUtils.isEmpty(content)) {
                        content?.let {
                            PushMessage.fromJson(JsonMapper.toJsonObject(it), "hw").apply {
                                PushManager.getInstance().handleMessage(1, "hw", this)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any parse or handling failure is printed and swallowed, so the callback never
                // throws.
                e.printStackTrace()
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Log.i("Huawei", "onMessageReceived is called")
        // Checked after the super call, so the base class sees null messages too.
        if (remoteMessage == null) {
            Log.e("Huawei", "Received message entity is null!")
            return
        }
        Log.i(
            "Huawei", """getData: ${remoteMessage.data}
            getFrom: ${remoteMessage.from}
            getTo: ${remoteMessage.to}
            getMessageId: ${remoteMessage.messageId}
            getSendTime: ${remoteMessage.sentTime}
            getDataMap: ${remoteMessage.dataOfMap}
            getMessageType: ${remoteMessage.messageType}
            getTtl: ${remoteMessage.ttl}
            getToken: ${remoteMessage.token}""".trimIndent()
        )

        // Parsing and dispatch happen before processNow, which only logs.
        handleDataMessage(remoteMessage)

        processNow(remoteMessage)
    }

    override fun onMessageSent(msgId: String?) {
        super.onMessageSent(msgId)
        Log.i("Huawei", "onMessageSent $msgId")
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.i("Huawei", "onNewToken is called" + token)
        // Null and empty tokens are not forwarded to PushManager.
        if (token?.isNotEmpty() == true) {
            PushManager.getInstance().updateRegId("hw", token)
        }
    }

    override fun onSendError(msgId: String?, exception: Exception?) {
        super.onSendError(msgId, exception)
        Log.i("Huawei", "onMessageSent $msgId exception$exception")
    }

    override fun onTokenError(e: Exception?) {
        super.onTokenError(e)
        Log.i("Huawei", "onTokenError $e")
    }

}
