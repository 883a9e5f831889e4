package cn.melbezo.frodo.insight.api

import cn.melbezo.frodo.insight.FrodoInsight
import unnamed.e44
import unnamed.hb4
import unnamed.o44
import unnamed.tb4
import unnamed.x44
import java.net.Proxy
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The client and the retrofit instance are built lazily, once, on first access. The base URL is
 * read only at that moment, so later changes to enabled or appType do not change it.
 */
internal object InsightHttpEngine {

    private object HttpClientFactory : Function0<o44> {
        override fun invoke(): o44 {
            return createHttpClientBuilder().c()
        }
    }

    private object RetrofitFactory : Function0<hb4> {
        override fun invoke(): hb4 {
            val builder = hb4.b()
            // Each request passes a full URL built from getBaseUrl() at call time, so requests
            // follow the current settings.
            builder.c(getBaseUrl())
            builder.b(tb4.a())
            builder.g(mHttpClient)
            return builder.e()
        }
    }

    private val mHttpClient by lazy(HttpClientFactory)
    val retrofit: hb4 by lazy(RetrofitFactory)

    private fun createHttpClientBuilder(): o44.b {
        val builder: o44.b = o44.b()
        builder.f(createDispatcher())
        builder.l(Proxy.NO_PROXY)
        // Body-level logging is added only when insight is not enabled.
        if (!FrodoInsight.instance.enabled.get()) {
            builder.a(HttpLoggingInterceptor().d(HttpLoggingInterceptor.Level.BODY))
        }
        builder.e(10, TimeUnit.SECONDS)
        builder.m(15, TimeUnit.SECONDS)
        builder.o(15, TimeUnit.SECONDS)
        builder.n(true)
        return builder
    }

    /**
     * With a core size of 0 and a SynchronousQueue, a request with no idle thread gets a new
     * thread, with no upper limit. Idle threads end after 60 seconds.
     */
    private fun createDispatcher(): e44 {
        return e44(
            ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60,
                TimeUnit.SECONDS,
                SynchronousQueue(),
                x44.G("OkHttp-Frodo", false)
            )
        )
    }

    /**
     * When enabled, the URL is HTTPS using the host for the current appType. Otherwise it is plain
     * HTTP with getHost(-1).
     */
    fun getBaseUrl(): String {
        return with(FrodoInsight.instance) {
            if (enabled.get()) {
                if (appType.get() == 4) "https://${getHost(4)}"
                else "https://${getHost(appType.get())}"
            } else {
                "http://${getHost(-1)}"
            }
        }
    }
}
