/*
 * OkHttp interceptor that rejects requests while offline, adds identity, agent and language
 * headers, and rewrites untyped, plain-text or JSON POST bodies. Such a body is parsed, passed to
 * JsonSigner.sign, then sent either as JSON with a URL from NetCrypto.signUrlV1 or as
 * NetCrypto.encodeAES output typed application/xcp. Text, JSON and xcp responses are buffered,
 * decoded when X-Xc-Proto-Res is present, and re-wrapped as a string body. The companion holds
 * state shared by every instance.
 */
package unnamed

import android.os.Build
import android.text.TextUtils

import com.solvevio.network.NetCrypto
import com.solvevio.network.receiver.NetworkMonitor
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.NoConnectivityException
import com.dorririo.matuan.delegate.CrashDelegate

import java.nio.charset.Charset

import org.json.JSONException
import org.json.JSONObject

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer

class CryptoInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        // Throws before the chain is used, so no call goes out while NetworkMonitor reports no
        // connection.
        if (!NetworkMonitor.isConnected()) {
            throw NoConnectivityException()
        }

        val originalRequest = chain.request()
        val oldUrl = originalRequest.url()
        val oldUrlScheme = oldUrl.scheme()
        val oldUrlHost = oldUrl.host()

        var oldUrlPort: Int = oldUrl.port()
        CrashDelegate.logInfo(
            "CryptoInterceptor",
            "scheme = $oldUrlScheme , host = $oldUrlHost , port = $oldUrlPort"
        )
        val newUrlBuilder = HttpUrl.Builder()
        newUrlBuilder.scheme(oldUrlScheme)
        newUrlBuilder.host(oldUrl.host())
        newUrlBuilder.port(oldUrlPort)
        // copy the remaining parts of the original URL
        newUrlBuilder.encodedPath(oldUrl.encodedPath())
        newUrlBuilder.encodedQuery(oldUrl.encodedQuery())
        newUrlBuilder.encodedFragment(oldUrl.encodedFragment())
        newUrlBuilder.encodedUsername(oldUrl.encodedUsername())
        newUrlBuilder.encodedPassword(oldUrl.encodedPassword())
        val newHttpUrl = newUrlBuilder.build()

        val builder = originalRequest.newBuilder()
        // addHeader appends rather than replaces, so a same-named header already on the request is
        // kept and both are sent.
        builder.addHeader("ZYP", "mid=" + AccountHolder.getUserId())

        val extraHeader = buildExtraHeader()
        builder.addHeader("X-Xc-Agent", extraHeader)
        // TextUtils.isEmpty covers a missing header as well as an empty one; only then is the
        // generated agent added.
        if (TextUtils.isEmpty(originalRequest.header("User-Agent"))) {
            val useragent = getUserAgent()
            builder.addHeader("User-Agent", useragent.toString())
        }
        builder.addHeader("Accept-Language", "zh-cn,zh;q=0.9")
        builder.url(newHttpUrl)
        if (originalRequest.method().equals("post", true)) {
            val body = originalRequest.body()
            if (body != null) {
                val mediaType = body.contentType()
                // A body with no content type is treated as JSON; form, multipart and other typed
                // bodies pass through unchanged.
                if (mediaType == null
                    || mediaType.toString().contains("text/plain")
                    || mediaType.toString().contains("application/json")
                ) {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val json = buffer.readUtf8()
                    buffer.close()
                    try {
                        // An empty body becomes {} so signing still runs; text that is not a JSON
                        // object throws, and the catch leaves the original body in place.
                        val jo = if (TextUtils.isEmpty(json)) JSONObject() else JSONObject(json)

                        JsonSigner.sign(jo)

                        val postBody = jo.toString().toByteArray(UTF8_CHARSET)

                        // The URL here is never null, so the branch depends only on
                        // Mama.isPlainRequestEnabled(); when it is enabled the plain JSON path
                        // runs.
                        if (!isEncryptionUsed(newHttpUrl.toString())) {
                            val signedUrl = NetCrypto.signUrlV1(newHttpUrl.toString(), postBody)
                            builder.url(signedUrl)
                            builder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), postBody))
                        } else {
                            // On this path the URL is signed over the encrypted bytes, not the
                            // JSON, and the key from NetCrypto.getProtocolKey is sent in
                            // X-Xc-Proto-Req.
                            val encrypted = NetCrypto.encodeAES(postBody)
                            val signedUrl = NetCrypto.signUrl(newHttpUrl.toString(), encrypted)
                            builder.url(signedUrl)

                            val protocolReqKey = NetCrypto.getProtocolKey()
                            builder.addHeader("X-Xc-Proto-Req", protocolReqKey)

                            builder.post(RequestBody.create(MediaType.get("application/xcp"), encrypted))
                        }
                        builder.addHeader("Request-Type", "text/json")

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        val response = chain.proceed(builder.build())
        val responseBody = response.body()

        if (responseBody != null) {
            val mediaType = responseBody.contentType()

            if (mediaType != null) {
                val type = mediaType.toString()
                if (type.contains("text/plain") || type.contains("application/json") || type.contains("application/xcp")) {
                    val source = responseBody.source()
                    // Asks the source to buffer up to 10,000,000 bytes; a shorter body stops at
                    // end of stream, and the boolean result is not checked.
                    source.request(10000000) //request 10.mb
                    val buffer = source.buffer()
                    // Reading a clone leaves the bytes in the buffer, so the branch without a
                    // protocol header can still read them below.
                    val byteArray = buffer.clone().readByteArray()
                    var respJson: String

                    val protocolResKey = response.header("X-Xc-Proto-Res")

                    if (!TextUtils.isEmpty(protocolResKey)) {
                        // Only keys starting with 1- whose length is not 126 go to
                        // updateDebugInfo; every non-empty key is still stored.
                        if (protocolResKey!!.startsWith("1-") && protocolResKey.length != 126) {
                            updateDebugInfo(protocolResKey)
                        }
                        NetCrypto.setProtocolKey(protocolResKey)

                        // The second decodeAES argument is true only for application/xcp bodies;
                        // String(ByteArray) decodes the result as UTF-8.
                        if (type.contains("application/xcp")) {
                            val decrypted = NetCrypto.decodeAES(byteArray, true)
                            respJson = String(decrypted)
                        } else {
                            val decrypted = NetCrypto.decodeAES(byteArray, false)
                            respJson = String(decrypted)
                        }
                    } else {
                        respJson = buffer.readString(UTF8_CHARSET)
                    }

                    // use closes the original source after the replacement is built; the new body
                    // keeps the original content type but holds the decoded string.
                    return source.use {
                        val newResponseBuilder = response.newBuilder()
                        newResponseBuilder.body(ResponseBody.create(responseBody.contentType(), respJson))
                        newResponseBuilder.build()
                    }
                }
            }
        }

        return response
    }

    private fun buildExtraHeader(): String {
        return "av=$av,dt=$dt,gray=${ if (Mama.isGrayEnabled()) "on" else "off" }"
    }

    private fun getUserAgent(): CharSequence {
        // Built once and cached in the companion, so all instances share it; on SDK 30, for
        // example, it ends with (Android/30).
        if (TextUtils.isEmpty(cachedUserAgent)) {
            val defaultAgent = "okhttp/" +
                    "3.12.2" + " MaTuan/" + av + " (Android/" +
                    Build.VERSION.SDK_INT + ")"
            val builder = StringBuilder(defaultAgent)
            // Replace control characters in the User-Agent.
            var i = 0
            val length = builder.length
            // Control characters other than tab, and anything from 0x7F up, become spaces so the
            // value stays header-legal ASCII; é, for example, turns into a space.
            while (i < length) {
                val c = builder[i]
                if ((c < '\u0020' && c != '\t') || c >= '\u007f') {
                    builder.setCharAt(i, ' ')
                }
                i++
            }

            cachedUserAgent = builder.toString()
        }

        return cachedUserAgent!!
    }

    private fun isEncryptionUsed(url: String?): Boolean {
        // A null URL counts as encrypted.
        if (url == null) return true
        return !Mama.isPlainRequestEnabled()
    }

    companion object {

        private const val av = "0.17.0"
        private const val dt = "0"

        private val UTF8_CHARSET = Charset.forName("UTF-8")

        /**
         * Shared by every interceptor instance; null until getUserAgent first runs.
         */
        private var cachedUserAgent: CharSequence? = null

        protected var protocolResponseKey = ""
        protected var debugInfo = ""
        /**
         * Locked on the companion so concurrent calls append in turn; trimIndent runs after
         * interpolation, so with empty debugInfo and key K the result is K followed by a newline.
         */
        @Synchronized
        protected fun updateDebugInfo(key: String) {
            protocolResponseKey = key

            debugInfo = """
        $debugInfo$key
        
        """.trimIndent()
        }

        private val httpsHosts = listOf("api.weibo.com", "api.weixin.qq.com", "graph.qq.com")
        /**
         * Exact, case-sensitive membership test, so subdomains or other casing return false.
         */
        fun isHttpsHost(host: String): Boolean {
            return httpsHosts.contains(host)
        }
    }
}
