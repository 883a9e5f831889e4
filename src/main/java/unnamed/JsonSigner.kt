package unnamed

import android.app.ContextProvider
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.solvevio.network.ClientErrorException
import com.solvevio.network.ResponseData
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Timeout
import org.json.JSONObject
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.http.POST
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * The app's one service factory: Retrofit over OkHttp against the API host named by the string
 * resource `network_api_host`, with CryptoInterceptor on the client. Every reply is an envelope
 * `{"ret": code, "msg": message, "data": payload}`; a ret other than 0 becomes a
 * ClientErrorException, otherwise `data` is the result (JSONObject as is, entities through
 * JsonMapper's Gson, ResponseData with the whole envelope, Unit with nothing).
 *
 * sign() adds the common fields (device id, account id, time) and a digest of the body's
 * top-level values under "sig", keyed by the session token, which the server checks. The token
 * itself travels only in the X-Xc-Token header, never in a body (sign() also feeds web pages).
 */
object JsonSigner {

    private val JSON_TYPE = MediaType.get("application/json; charset=utf-8")
    private const val TOKEN_HEADER = "X-Xc-Token"

    /** Overrides the resource for the running process, e.g. a test's in-process stand-in server. */
    const val HOST_PROPERTY = "network.api.host"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = AuthManager.loadAuth()?.token
                val request = chain.request()
                chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header(TOKEN_HEADER, token).build())
            }
            .addInterceptor(CryptoInterceptor())
            .build()
    }

    @Volatile
    private var retrofit: Retrofit? = null

    /** Rebuilt only when the host setting changes. */
    @Synchronized
    private fun retrofit(): Retrofit {
        val host = apiHost()
        retrofit?.takeIf { it.baseUrl().toString() == host }?.let { return it }
        return Retrofit.Builder()
            .baseUrl(host)
            .client(client)
            .addCallAdapterFactory(UnitCallAdapterFactory)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(EnvelopeConverterFactory)
            .build()
            .also { retrofit = it }
    }

    /** The host's root: service paths are written both with and without a leading slash. */
    private fun apiHost(): String {
        val host = (System.getProperty(HOST_PROPERTY)?.takeIf { it.isNotBlank() }
            ?: ContextProvider.get().getString(R.string.network_api_host)).trim()
        return if (host.endsWith("/")) host else "$host/"
    }

    @JvmStatic
    fun <S> create(service: Class<S>): S = retrofit().create(service)

    /** Fields the caller already set are kept; "sig" is always recomputed. */
    @JvmStatic
    fun sign(json: JSONObject): JSONObject {
        val auth = AuthManager.loadAuth()
        putIfAbsent(json, "did", AuthManager.getDeviceId() ?: "")
        if (auth != null) {
            putIfAbsent(json, "aid", auth.aid)
        }
        putIfAbsent(json, "ts", System.currentTimeMillis())
        json.remove("sig")
        json.put("sig", digest(json, auth?.token.orEmpty().ifEmpty { json.optString("did") }))
        return json
    }

    private fun putIfAbsent(json: JSONObject, key: String, value: Any) {
        if (!json.has(key)) json.put(key, value)
    }

    /**
     * SHA-256 over the secret (the session token, or the device id before any login) and the
     * sorted top-level string, number and boolean values as `key=value&`.
     */
    private fun digest(json: JSONObject, secret: String): String {
        val sb = StringBuilder(secret).append('&')
        json.keys().asSequence().sorted().forEach { key ->
            val value = json.opt(key)
            if (key != "sig" && (value is String || value is Number || value is Boolean)) {
                val text = if (value is Number) JSONObject.numberToString(value) else value.toString()
                sb.append(key).append('=').append(text).append('&')
            }
        }
        val bytes = MessageDigest.getInstance("SHA-256").digest(sb.toString().toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { String.format("%02x", it) }
    }

    private object EnvelopeConverterFactory : Converter.Factory() {

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? {
            if (type != JSONObject::class.java) return null
            return Converter<JSONObject, RequestBody> { RequestBody.create(JSON_TYPE, it.toString()) }
        }

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            val path = annotations.filterIsInstance<POST>().firstOrNull()?.value ?: ""
            return Converter<ResponseBody, Any?> { body -> body.use { unwrap(it.string(), type, path) } }
        }

        private fun unwrap(text: String, type: Type, request: String): Any? {
            if (type == String::class.java) return text
            if (getRawType(type) == ResponseData::class.java) return JsonMapper.getGson().fromJson<Any>(text, type)
            val envelope = JSONObject(text)
            val ret = envelope.optInt("ret")
            if (ret != 0) {
                throw ClientErrorException(ret, envelope.optString("msg"), envelope.optJSONObject("data"), request)
            }
            val data = envelope.opt("data")
            if (type == JSONObject::class.java) return data as? JSONObject ?: JSONObject()
            if (data == null || data == JSONObject.NULL) return null
            return JsonMapper.getGson().fromJson<Any>(data.toString(), type)
        }
    }

    /**
     * Retrofit's own Unit converter would skip the envelope, so Unit calls are read as JSONObject
     * (which checks ret) and answer Unit.
     */
    private object UnitCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
            if (getParameterUpperBound(0, returnType) != Unit::class.java) return null
            return object : CallAdapter<JSONObject, Call<Unit>> {
                override fun responseType(): Type = JSONObject::class.java
                override fun adapt(call: Call<JSONObject>): Call<Unit> = UnitCall(call)
            }
        }
    }

    private class UnitCall(private val delegate: Call<JSONObject>) : Call<Unit> {

        private fun map(response: Response<JSONObject>): Response<Unit> =
            if (response.isSuccessful) Response.success(Unit, response.raw())
            else Response.error(response.errorBody()!!, response.raw())

        override fun execute(): Response<Unit> = map(delegate.execute())

        override fun enqueue(callback: Callback<Unit>) {
            delegate.enqueue(object : Callback<JSONObject> {
                override fun onResponse(call: Call<JSONObject>, response: Response<JSONObject>) {
                    callback.onResponse(this@UnitCall, map(response))
                }

                override fun onFailure(call: Call<JSONObject>, t: Throwable) {
                    callback.onFailure(this@UnitCall, t)
                }
            })
        }

        override fun isExecuted(): Boolean = delegate.isExecuted

        override fun cancel() = delegate.cancel()

        override fun isCanceled(): Boolean = delegate.isCanceled

        override fun clone(): Call<Unit> = UnitCall(delegate.clone())

        override fun request(): Request = delegate.request()

        override fun timeout(): Timeout = delegate.timeout()
    }
}
