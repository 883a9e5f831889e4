package unnamed

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import java.util.concurrent.ConcurrentHashMap

/**
 * Download progress of images loaded by URL: a listener registered for a URL hears the bytes read
 * of the total, through the interceptor of [client], the OkHttp client Glide loads URLs with.
 */
object ProgressManager {

    interface ProgressListener {
        fun onProgress(read: Long, total: Long)

        /** The smallest change, in percent, worth reporting. */
        fun granularity(): Float
    }

    private val listeners = ConcurrentHashMap<String, ProgressListener>()

    @JvmStatic
    fun addListener(url: String, listener: ProgressListener) {
        listeners[url] = listener
    }

    @JvmStatic
    fun removeListener(url: String) {
        listeners.remove(url)
    }

    /** Glide's client: every response body reports to the listener of its request's URL. */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addNetworkInterceptor(Interceptor { chain ->
            val request = chain.request()
            val response = chain.proceed(request)
            val body = response.body() ?: return@Interceptor response
            response.newBuilder().body(ProgressBody(request.url().toString(), body)).build()
        }).build()
    }

    private class ProgressBody(private val url: String, private val body: ResponseBody) : ResponseBody() {
        private val source: BufferedSource by lazy { Okio.buffer(ProgressSource(body.source())) }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source

        private inner class ProgressSource(delegate: BufferedSource) : ForwardingSource(delegate) {
            private var read = 0L
            private var lastPercent = 0f

            override fun read(sink: Buffer, byteCount: Long): Long {
                val count = super.read(sink, byteCount)
                val total = contentLength()
                if (count > 0) read += count
                val listener = listeners[url] ?: return count
                if (total > 0) {
                    val percent = read * 100f / total
                    if (count == -1L || percent - lastPercent >= listener.granularity()) {
                        lastPercent = percent
                        val done = read
                        ThreadUtils.post(Runnable { listener.onProgress(done, total) })
                    }
                }
                return count
            }
        }
    }
}
