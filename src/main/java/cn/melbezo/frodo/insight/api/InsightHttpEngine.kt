/*
 * Builds one shared Retrofit instance for the insight API, backed by an OkHttp client configured
 * here. Both are created lazily: the first read of retrofit runs RetrofitFactory, which reads
 * mHttpClient and so builds the client through createHttpClientBuilder and createDispatcher.
 * getBaseUrl picks the scheme and host from FrodoInsight state. The Retrofit base URL is fixed at
 * that first access, while callers that pass full URLs re-read it on every request.
 */
package cn.melbezo.frodo.insight.api

import cn.melbezo.frodo.insight.FrodoInsight
import okhttp3.Dispatcher
import retrofit2.Retrofit
import okhttp3.OkHttpClient
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.internal.Util
import java.net.Proxy
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor

internal object InsightHttpEngine {

    private object HttpClientFactory : Function0<OkHttpClient> {
        override fun invoke(): OkHttpClient {
            return createHttpClientBuilder().build()
        }
    }

    private object RetrofitFactory : Function0<Retrofit> {
        override fun invoke(): Retrofit {
            val builder = Retrofit.Builder()
            builder.baseUrl(getBaseUrl())
            builder.addConverterFactory(MoshiConverterFactory.create())
            builder.client(mHttpClient)
            return builder.build()
        }
    }

    /**
     * Created at most once, on first use by RetrofitFactory; the default lazy mode is
     * synchronized, so concurrent first calls share one client.
     */
    private val mHttpClient by lazy(HttpClientFactory)
    val retrofit: Retrofit by lazy(RetrofitFactory)

    private fun createHttpClientBuilder(): OkHttpClient.Builder {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        builder.dispatcher(createDispatcher())
        builder.proxy(Proxy.NO_PROXY)
        // Full request and response bodies are logged only while FrodoInsight.enabled is false.
        if (!FrodoInsight.enabled.get()) {
            builder.addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(15, TimeUnit.SECONDS)
        builder.writeTimeout(15, TimeUnit.SECONDS)
        builder.retryOnConnectionFailure(true)
        return builder
    }

    private fun createDispatcher(): Dispatcher {
        // Zero core threads and a SynchronousQueue hand each call straight to a new or idle
        // thread, so concurrency is unbounded and threads end after 60 idle seconds.
        return Dispatcher(
            ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60,
                TimeUnit.SECONDS,
                SynchronousQueue(),
                Util.threadFactory("OkHttp-Frodo", false)
            )
        )
    }

    /**
     * When enabled, this yields https with getHost(appType); when disabled, it yields http with
     * getHost(-1).
     */
    fun getBaseUrl(): String {
        return with(FrodoInsight) {
            if (enabled.get()) {
                if (appType.get() == 4) "https://${getHost(4)}"
                else "https://${getHost(appType.get())}"
            } else {
                "http://${getHost(-1)}"
            }
        }
    }
}
