/*
 * Turns one map of network timing marks and video metadata into an InsightVideo record, or null
 * when no connection mark was ever set. Each key is read through getValue with a zero or empty
 * default, so absent marks count as 0. Durations are end-minus-start differences, speed comes from
 * the first package size over the download time, and loopback hosts are renamed before everything
 * is passed positionally to the InsightVideo constructor with a parse time in seconds.
 */
package unnamed

import android.net.Uri
import cn.melbezo.frodo.insight.entity.InsightVideo
import java.util.HashMap
import org.json.JSONArray

object InsightVideoParser {
    @JvmStatic
    fun parseInsightVideo(data: HashMap<String, Any>): InsightVideo? {
        val callStart = getValue(data, "callStart", 0L)
        val connectEnd = getValue(data, "connectEnd", 0L)
        val connectStart = getValue(data, "connectStart", 0L)
        val connectFailed = getValue(data, "connectFailed", 0L)
        val callEnd = getValue(data, "callEnd", 0L)
        val callFailed = getValue(data, "callFailed", 0L)
        val dnsEnd = getValue(data, "dnsEnd", 0L)
        val dnsStart = getValue(data, "dnsStart", 0L)
        val secureConnectEnd = getValue(data, "secureConnectEnd", 0L)
        val secureConnectStart = getValue(data, "secureConnectStart", 0L)
        val requestEnd = getValue(data, "requestEnd", 0L)
        val requestStart = getValue(data, "requestStart", 0L)
        val responseEnd = getValue(data, "responseEnd", 0L)
        val responseStart = getValue(data, "responseStart", 0L)
        val connectionAcquired = getValue(data, "connectionAcquired", 0L)
        val connectionReleased = getValue(data, "connectionReleased", 0L)

        val videoId = getValue(data, "video_id", 0L)
        val videoUrl = getValue(data, "video_url", "")

        val respCode = getValue(data, "respCode", 0)
        val firstPackageSize = getValue(data, "firstPackageSize", 0L)

        val sentRequestAtMillis = getValue(data, "sentRequestAtMillis", 0L)
        val receivedResponseAtMillis = getValue(data, "receivedResponseAtMillis", 0L)

        // 如果连接相关的标记都没打到过， 排除掉
        if (connectStart + connectEnd + connectionAcquired + connectionReleased + connectFailed < 1) {
            // Reached when the five connection marks add up to less than 1, e.g. all absent and
            // defaulted to 0.
            return null
        }

        // Uses whichever of callEnd and callFailed is later; e.g. callStart 100, callEnd 0,
        // callFailed 350 gives 250.
        val allTime = Math.max(callEnd, callFailed) - callStart
        val dnsTime = dnsEnd - dnsStart
        // Takes the larger of the acquired-to-released span and the connect span; e.g. acquired
        // 10, released 500, connect 20 to 80 gives 490.
        val connectTime = Math.max(connectionReleased - connectionAcquired, connectEnd - connectStart)
        val secTime = secureConnectEnd - secureConnectStart
        val firstPackTime = requestEnd - requestStart
        val dlTime = responseEnd - responseStart

        // 计算测速相关数据
        // 事件点不存在或者异常则无法进行计算
        val timeDiff = if (sentRequestAtMillis > 0 && receivedResponseAtMillis > 0) {
            // For example sent 1000 and received 1320 give 320; if either value is missing the
            // result is 0.
            receivedResponseAtMillis - sentRequestAtMillis
        } else {
            0L
        }

        // dlTime is divided by 1000 as a float first; e.g. size 50000 with dlTime 250 gives 50000
        // / 0.25 = 200000.
        val speed = if (dlTime > 0 && firstPackageSize > 0) {
            (firstPackageSize / (dlTime / 1000f)).toInt()
        } else {
            0
        }

        // Any code from 200 through 399 counts as success, so redirects count too.
        val success = if (respCode in 200..399) 1 else 0


        val videoCodecFormat = getValue(data, "videoCodecFormat", "")
        val audioCodecFormat = getValue(data, "audioCodecFormat", "")
        val callFailedError = getValue(data, "callFailedError", "")
        val connectFailedError = getValue(data, "connectFailedError", "")
        // The call failure message wins over the connect failure message.
        val errorMessage = if (callFailedError.isNotEmpty()) callFailedError else if (connectFailedError.isNotEmpty()) connectFailedError else ""
        val uri = Uri.parse(videoUrl)
        var host = uri.host
        // Loopback hosts become p2p plus the first path segment in brackets, e.g. a path starting
        // with abc gives p2p[abc], and no path gives plain p2p.
        if (host != null && host.contains("127.0.0.1")) {
            val segs = uri.pathSegments
            host = "p2p" + if (segs.isNotEmpty()) {
                "[${segs[0]}]"
            } else {
                ""
            }
        }
        val cdnIps = getValue<JSONArray?>(data, "cdn_ips", null)
        val connectIp: String? = getValue(data, "connect_ip", null)

        val cdnIpsStr = cdnIps?.toString()
        // Whole seconds since the epoch.
        val parseTime = System.currentTimeMillis() / 1000

        return InsightVideo(
                allTime, dnsTime, connectTime, secTime, dlTime, firstPackageSize, speed, firstPackTime, timeDiff,
                videoId, videoUrl, respCode, success, videoCodecFormat, audioCodecFormat, errorMessage, host, connectIp, cdnIpsStr, parseTime
        )
    }


    /**
     * Returns defaultValue for an absent key, otherwise the stored value cast to T; anything
     * thrown inside is printed and the default kept.
     */
    fun <T> getValue(data: HashMap<String, Any>, key: String, defaultValue: T): T {
        var valueNew = defaultValue
        try {
            if (data.containsKey(key)) {
                valueNew = data[key] as T
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return valueNew
    }
}
