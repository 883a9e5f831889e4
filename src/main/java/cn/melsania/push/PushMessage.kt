package cn.melsania.push

import org.json.JSONObject

/**
 * A push message from a vendor channel ("hw", "vivo", "mi"/"ma"): the payload fields the
 * receivers and the Huawei bridge put into its JSON (type, id/pid, rid, cid, prid, url, data,
 * click_cb), and the notification fields the Xiaomi receiver copies in after parsing.
 */
class PushMessage {
    @JvmField var type: Int = 0
    @JvmField var id: Long = 0
    @JvmField var pid: Long = 0
    @JvmField var rid: Long = 0
    @JvmField var cid: Long = 0
    @JvmField var prid: Long = 0
    @JvmField var url: String? = null
    @JvmField var data: JSONObject? = null
    @JvmField var clickCallback: JSONObject? = null
    @JvmField var title: String? = null
    @JvmField var description: String? = null
    @JvmField var notified: Boolean = false
    @JvmField var notifyId: Int = 0
    @JvmField var channel: String? = null

    override fun toString(): String =
        "PushMessage(type=$type, id=$id, pid=$pid, rid=$rid, cid=$cid, prid=$prid, url=$url, channel=$channel)"

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject, channel: String): PushMessage = PushMessage().apply {
            type = json.optInt("type")
            id = json.optLong("id")
            pid = json.optLong("pid")
            rid = json.optLong("rid")
            cid = json.optLong("cid")
            prid = json.optLong("prid")
            url = json.optString("url").takeIf { it.isNotEmpty() }
            data = json.optJSONObject("data")
            clickCallback = json.optJSONObject("click_cb")
            this.channel = channel
        }
    }
}
