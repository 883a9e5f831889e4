/*
 * Records per-phase timings of one OkHttp call into the Tracker sink found for the request's URL.
 * Each override first calls super and then the optional delegate, so forwarding happens even when
 * nothing is recorded, and only then stamps System.currentTimeMillis under one or more keys. Most
 * writes go through recordEvent or recordValue, which look the sink up on every call. dnsEnd and
 * responseHeadersEnd also write to the sink directly. The URL is fixed at construction, so every
 * callback writes under it whatever Call instance the callback receives.
 */
package unnamed

import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray

/**
 * http请求监听: the video requests' events (VideoPreloadCache's client), recorded in the video's
 * Tracker record; built by the event wrapper factory (VideoInsightImpl).
 */
class NetworkEventReporter(
    call: Call
) : EventListener() {

    /**
     * Another listener that each event is forwarded to; null (forwarding to super only) unless a
     * caller sets one. The event wrapper factory builds this reporter itself, so it takes none from
     * there.
     */
    @JvmField
    var delegate: EventListener? = null
    /**
     * Set once in init from the constructor's call; every record below is keyed by this value, not
     * by the Call passed to each callback.
     */
    @JvmField
    val url: String

    init {
        url = call.request().url().toString()
    }

    /**
     * Looks the sink up afresh on each call and silently drops the write when no sink exists for
     * url or value is null; it differs from recordEvent only in using putValue.
     */
    fun recordValue(url: String, key: String, value: Any?) {
        val trackerSink = Tracker.instance.sink(url)
        if (trackerSink != null && value != null) {
            trackerSink.putValue(key, value)
        }
    }

    /**
     * Applies the same null checks as recordValue but writes through putEvent; many callbacks
     * write one timestamp through both helpers under different keys.
     */
    fun recordEvent(url: String, key: String, value: Any?) {
        val trackerSink = Tracker.instance.sink(url)
        if (trackerSink != null && value != null) {
            trackerSink.putEvent(key, value)
        }
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        delegate?.callEnd(call)
        val callEndTime = System.currentTimeMillis()
        recordEvent(url, "p_call_end", callEndTime)
        recordValue(url, "callEnd", callEndTime)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        delegate?.callFailed(call, ioe)

        // InterruptedIOException, including its subclass SocketTimeoutException, stops here after
        // forwarding, so timeouts record no failure event, time or message.
        if (ioe is InterruptedIOException) {
            return
        }

        // Throwable.toString yields the class name, followed by ": " and the message when one
        // exists; the same string goes to both the event and the value.
        val errorMsg = ioe.toString()
        recordEvent(url, "p_call_failed", errorMsg)
        val callFailTime = System.currentTimeMillis()
        recordValue(url, "callFailed", callFailTime)
        recordValue(url, "callFailedError", errorMsg)
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        delegate?.callStart(call)
        val callStartTime = System.currentTimeMillis()
        recordEvent(url, "p_call_start", callStartTime)
        recordValue(url, "callStart", callStartTime)
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        delegate?.connectEnd(call, inetSocketAddress, proxy, protocol)
        val connectEndTime = System.currentTimeMillis()
        recordEvent(url, "p_connect_end", connectEndTime)
        // One timestamp is written under two event keys and then as a value, so all three entries
        // carry the same millisecond.
        recordEvent(url, "p_connect_timestamp", connectEndTime)
        recordValue(url, "connectEnd", connectEndTime)

        // InetSocketAddress.getAddress is null for an unresolved address, and in that case no
        // address entry is written.
        val address = inetSocketAddress.address
        if (address != null) {
            recordEvent(url, "connectEndAddress", address.hostAddress)
        }

        if (protocol != null) {
            recordEvent(url, "connectProtocol", protocol.toString())
        }
    }

    /**
     * Unlike the other callbacks, every write here uses recordEvent, including the failure time;
     * the Proxy object itself is handed to the sink twice, under p_proxy and connectProxy.
     */
    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        delegate?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        val failTime = System.currentTimeMillis()
        val errorMsg = ioe.toString()
        recordEvent(url, "p_connect_failed", errorMsg)
        recordEvent(url, "p_proxy", proxy)
        recordEvent(url, "connectFailed", failTime)
        recordEvent(url, "connectFailedError", errorMsg)
        recordEvent(url, "connectProxy", proxy)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        delegate?.connectStart(call, inetSocketAddress, proxy)
        val time = System.currentTimeMillis()
        recordEvent(url, "p_connect_start", time)
        recordValue(url, "connectStart", time)

        // For a resolved address the same host string is stored both as the connect_ip value and
        // as the connectStartAddress event.
        val address = inetSocketAddress.address
        if (address != null) {
            recordValue(url, "connect_ip", address.hostAddress)
            recordEvent(url, "connectStartAddress", address.hostAddress)
        }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        delegate?.connectionAcquired(call, connection)
        val acquiredTime =  System.currentTimeMillis()
        recordValue(url, "connectionAcquired", acquiredTime)
        recordEvent(url, "p_connect_acquire", acquiredTime)
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        delegate?.connectionReleased(call, connection)
        val releasedTime =  System.currentTimeMillis()
        recordValue(url, "connectionReleased", releasedTime)
        recordEvent(url, "p_connect_release", releasedTime)
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        delegate?.dnsEnd(call, domainName, inetAddressList)
        val dnsEndTime =  System.currentTimeMillis()
        recordEvent(url, "p_dns_end", dnsEndTime)
        recordEvent(url, "p_dns_timestamp", dnsEndTime)
        recordValue(url, "dnsEnd", dnsEndTime)

        // The sink is fetched directly, so the JSON array is built only when a sink exists;
        // recordValue then fetches the sink again for cdn_ips.
        val trackerSink = Tracker.instance.sink(url)
        if (trackerSink != null) {
            val cdnArray = JSONArray()
            // Addresses keep the order of inetAddressList: two resolved addresses give a
            // two-element array of their host strings, and an empty list still writes an empty
            // array.
            for (address in inetAddressList) {
                val ip = address.hostAddress
                cdnArray.put(ip)
            }
            recordValue(url, "cdn_ips", cdnArray)
            // The same JSONArray instance is shared by all three keys, so any later change to it
            // would show under each.
            trackerSink.putEvent("cdn_ip", cdnArray)
            trackerSink.putEvent("cdnAddress", cdnArray)
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        delegate?.dnsStart(call, domainName)
        val dnsStartTime =  System.currentTimeMillis()
        recordEvent(url, "p_dns_start", dnsStartTime)
        recordValue(url, "dnsStart", dnsStartTime)
    }

    /**
     * The request-body callbacks and responseHeadersStart only forward; they record nothing.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        delegate?.requestBodyEnd(call, byteCount)
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        delegate?.requestBodyStart(call)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        delegate?.requestHeadersEnd(call, request)

        val headers = request.headers()
        recordEvent(url, "request_header", headers.toString())
        val endTime =  System.currentTimeMillis()
        recordEvent(url, "p_request_end", endTime)
        recordValue(url, "requestEnd", endTime)
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        delegate?.requestHeadersStart(call)
        val startTime =  System.currentTimeMillis()
        recordEvent(url, "p_request_start", startTime)
        recordValue(url, "requestStart", startTime)
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        delegate?.responseBodyEnd(call, byteCount)
        val responseEndTime =  System.currentTimeMillis()
        recordEvent(url, "p_response_end", responseEndTime)
        // byteCount, the body length OkHttp reports at this point, is stored under
        // firstPackageSize, while the time goes under responseEnd.
        recordValue(url, "firstPackageSize", byteCount)
        recordValue(url, "responseEnd", responseEndTime)
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        delegate?.responseBodyStart(call)
        val responseStartTime =  System.currentTimeMillis()
        recordEvent(url, "p_response_start", responseStartTime)
        recordValue(url, "responseStart", responseStartTime)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        delegate?.responseHeadersEnd(call, response)

        // Both of these times come from the Response itself, not the local clock;
        // headerCompletedTime is read from the local clock once header handling reaches this
        // point.
        val receivedResponseAtMillis = response.receivedResponseAtMillis()
        val sentRequestAtMillis = response.sentRequestAtMillis()
        val headerCompletedTime =  System.currentTimeMillis()
        val contentLenStr = response.header("Content-Length")
        // Writes go straight to the sink. A null sink skips every entry below, and a present one
        // records them without the null-value checks the helpers apply.
        val sink = Tracker.instance.sink(url)
        if (sink != null) {
            sink.putValue("receivedResponseAtMillis", receivedResponseAtMillis)
            sink.putValue("sentRequestAtMillis", sentRequestAtMillis)
            sink.putEvent("p_firstpack_timestamp", headerCompletedTime)
            sink.putValue("firstPackage", headerCompletedTime)
            // A Content-Length of "1048576" is stored as the long 1048576 under video_size; with
            // no such header nothing is written for it.
            if (contentLenStr != null) {
                sink.putEvent("video_size", contentLenStr.toLong())
            }
            val respCode = response.code()
            sink.putEvent("resp_code", respCode)
            sink.putEvent("respCode", respCode)
            // The headers text is stored twice through putString, under a snake_case and a
            // camelCase key, just as respCode goes under two event keys.
            val responseHeaders = response.headers().toString()
            sink.putString("response_header", responseHeaders)
            sink.putString("responseHeaders", responseHeaders)
        }
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        delegate?.responseHeadersStart(call)
    }

    /**
     * handshake may be null; it is only forwarded and never read.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        delegate?.secureConnectEnd(call, handshake)
        val secureConnectEndTime =  System.currentTimeMillis()
        recordEvent(url, "p_secure_end", secureConnectEndTime)
        recordValue(url, "secureConnectEnd", secureConnectEndTime)
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        delegate?.secureConnectStart(call)
        val secureConnectStartTime =  System.currentTimeMillis()
        recordEvent(url, "p_secure_start", secureConnectStartTime)
        recordValue(url, "secureConnectStart", secureConnectStartTime)
    }
}
