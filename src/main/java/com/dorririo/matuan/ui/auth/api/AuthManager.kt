/*
 * Keeps the app's session as an in-memory auth object and login type, mirrored in shared
 * preferences under "key_xc_auth" and "key_xc_type". Start-up goes through initializeAuth, which
 * either requests a new guest session or refreshes the token of a stored full login; logout clears
 * memory and prefs only after the server call succeeds. Network work runs in coroutines on one
 * main-thread scope, and each kind of job has its own field so a repeated call can cancel or join
 * the running one. A network listener requests a guest session when a connection appears and no
 * auth is held, at most once per ten seconds.
 */
package com.dorririo.matuan.ui.auth.api

import android.app.ContextProvider
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.solvevio.network.receiver.NetworkMonitor
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.delegate.CrashDelegate
import com.dorririo.matuan.ui.auth.model.OneLoginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import unnamed.ApiCacheManager
import unnamed.DeviceInfo
import unnamed.DeviceInfoProvider
import unnamed.DeviceInfoReader
import unnamed.JsonMapper
import unnamed.LoginListener
import unnamed.Logger
import unnamed.AccountHolder
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import unnamed.SignUtils
import unnamed.UnreadStatistics
import unnamed.XlogHelper

object AuthManager {
    private val repository: XCAuthRepository = XCAuthRepository()

    /**
     * The supervisor job keeps one failed child from cancelling the scope, so a crashed refresh
     * does not stop later logins. Main.immediate starts a launched block at once when the caller
     * is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var refreshJob: Job? = null
    private var logoutJob: Job? = null
    private var guestLoginJob: Job? = null
    private var loginType: LoginType = LoginType.None
    private var auth: XCAuth? = null
    /**
     * Callers that ask for a guest login while one is already running wait here; the running job
     * notifies them all and then clears the list, so each is called once.
     */
    private var listeners: ArrayList<LoginListener>? = null
    private var lastNetworkCheck = SystemClock.elapsedRealtime()
    /**
     * Minimum gap between guest-login checks in the network listener, 10,000 ms.
     */
    private val networkCheckIntervalMs = TimeUnit.SECONDS.toMillis(10L)
    private val networkCallback = NetworkListener

    /**
     * Registration happens on first access of the object, so network callbacks begin only once
     * something has touched AuthManager.
     */
    init {
        lastNetworkCheck = SystemClock.elapsedRealtime()
        NetworkMonitor.addListener(networkCallback)
    }

    @JvmStatic
    @Synchronized
    fun authRefresh() {
        // An unfinished refresh is cancelled so the newest call is the one expected to write the
        // result; cancellation is cooperative and takes effect at the next suspension point.
        if (refreshJob?.isCompleted == false) {
            refreshJob?.cancel()
        }
        refreshJob = scope.launch {
            try {
                // The refresh asks for a nonce, sends a signed request and saves the returned aid
                // and token. Any error is only logged, so a failed refresh leaves the stored auth
                // untouched.
                val json: JSONObject = refreshToken()
                val result: Boolean = saveAuthCache(json)
                XlogHelper.logDebug("AuthManager", "authRefresh result is $result")
            } catch (exception: Throwable) {
                exception.printStackTrace()
                XlogHelper.logError("AuthManager", exception)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun loadAuth(): XCAuth? {
        // The cache is read lazily and accepted only when both aid and token are non-empty;
        // otherwise auth stays null and the next call reads prefs again.
        if (this.auth == null) {
            val cache = loadCache("key_xc_auth", XCAuth::class.java)
            if (cache != null && !TextUtils.isEmpty(cache.aid) && !TextUtils.isEmpty(cache.token)) {
                this.auth = cache
            } else {
                XlogHelper.logDebug("AuthManager", "aid is ${cache?.aid}")
            }
        }
        return this.auth
    }

    @JvmStatic
    fun getDeviceId(): String? {
        return DeviceInfoProvider.instance.getDeviceId(ContextProvider.get())
    }

    @JvmStatic
    fun getOaid(): String? {
        return DeviceInfoProvider.instance.getOaid(ContextProvider.get())
    }

    @JvmStatic
    @Synchronized
    fun guestLogin(listener: LoginListener? = null) {
        // While a guest login runs, a second call queues its listener instead of sending another
        // request. A null listener in that case is simply dropped.
        if (this.guestLoginJob != null && this.guestLoginJob?.isCompleted == false) {
            XlogHelper.logError("AuthManager", "!this.isCompleted${Log.getStackTraceString(Throwable())}")
            if (listener != null) {
                if (this.listeners == null) this.listeners = ArrayList()
                this.listeners?.add(listener)
            }
        } else {
            XlogHelper.logInfo("AuthManager", "guestLogin Service")
            this.guestLoginJob = scope.launch {
                try {
                    XlogHelper.logWarn("abc-oaid", "guest =${getDeviceInfo()}")
                    val fetch = repository.guestLogin()
                    // A null server result becomes an EmptyResultException, which routes it to the
                    // catch block so every listener gets onError.
                    val result: Boolean = updateAuth(LoginType.Guest, fetch ?: throw EmptyResultException("auth is null"))
                    listener?.onSuccess()

                    this@AuthManager.listeners?.forEach {
                        it.onSuccess()
                        XlogHelper.logDebug("AuthManager", "guestLogin listenr $it")
                    }

                    this@AuthManager.listeners?.clear()
                    XlogHelper.logDebug("AuthManager", "guestLogin result is $result")
                    Logger.i("AuthManager", "guestLogin result is $result")
                } catch (exception: Throwable) {
                    exception.printStackTrace()
                    XlogHelper.logError("AuthManager", exception)
                    Logger.error("AuthManager", exception)
                    listener?.onError(exception)

                    this@AuthManager.listeners?.forEach {
                        it.onError(exception)
                    }

                    this@AuthManager.listeners?.clear()
                }
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun initializeAuth() {
        XlogHelper.logWarn("abc-oaid", "initializeAuth")
        XlogHelper.logDebug("AuthManager", "auth  is ${loadAuth()?.aid}")
        XlogHelper.logDebug("AuthManager", "loginType  is ${JsonMapper.toJson(getLoginType())}")
        // isLoggedIn is false for both None and Guest, so a stored guest session still leads to a
        // fresh guest login at start-up; only a full login is refreshed.
        if (!isLoggedIn()) {
            OneLoginManager.prefetchPhoneInfo()
            guestLogin(null)
        } else {
            authRefresh()
        }
    }

    /**
     * After a logout the app has no session left: a new guest session is fetched, as at start.
     */
    @JvmStatic
    fun resetAccount() {
        guestLogin(null)
    }

    @JvmStatic
    @Synchronized
    fun logout(call: (Boolean) -> Unit, error: (Throwable) -> Unit) {
        // An unfinished logout is cancelled before a new one starts.
        if (this.logoutJob?.isCompleted == false) {
            this.logoutJob?.cancel()
        }
        // The API cache is cleared before the request is sent, so it is gone even when the logout
        // call then fails.
        ApiCacheManager.instance.clearCache()
        this.logoutJob = scope.launch {
            try {
                val response = doLogout()
                XlogHelper.logDebug("AuthManager", "logout result is $response")
                // Local state is reset only after doLogout returns; if it throws, auth, login type
                // and prefs stay as they were and only the error callback runs.
                loginType = LoginType.None
                auth = null
                CrashDelegate.getInstance().setUserId("-1")
                UnreadStatistics.clear()
                // commit writes synchronously, so the keys are removed from disk before call(true)
                // is invoked.
                Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().remove("key_xc_new_user").remove("key_xc_auth")
                    .remove("key_xc_type").commit()
                call.invoke(true)
            } catch (exception: Throwable) {
                exception.printStackTrace()
                XlogHelper.logError("AuthManager", exception)
                error.invoke(exception)
            }
        }
    }

    suspend fun updateAuth(loginType: LoginType, auth: XCAuth): Boolean {
        return withContext(Dispatchers.IO) {
            // The in-memory auth and type are replaced only after validation. A failed check below
            // throws and keeps the earlier auth, in memory and in prefs.
            XlogHelper.logDebug("AuthManager", "aid is ${auth.aid}")
            XlogHelper.logDebug("AuthManager", JsonMapper.toJson(auth.profile))
            // The profile is parsed into a Member; an id below 1 (for example 0) or a null token
            // throws here, before any state changes.
            val member = JsonMapper.fromJson(auth.profile, Member::class.java)
            if (member.id < 1 || auth.token == null) {
                throw EmptyResultException("mid is null")
            }
            this@AuthManager.auth = auth
            this@AuthManager.loginType = loginType

            CrashDelegate.getInstance().setUserId(member.id.toString())
            AccountHolder.setMember(member)
            ApiCacheManager.instance.refreshCache()
            // A non-empty did from the server replaces the locally stored device id.
            this@AuthManager.forceUpdate(this@AuthManager.auth!!.did)
            // The result is the commit outcome. "key_xc_new_user" is stored as true when the
            // member's isreg equals 0.
            Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
                .putBoolean("key_xc_new_user", AccountHolder.getMember()?.isreg == 0)
                .putString("key_xc_auth", JsonMapper.toJson(this@AuthManager.auth))
                .putInt("key_xc_type", loginType.type).commit()
        }
    }

    private suspend fun nonce(): JSONObject {
        return withContext(Dispatchers.Default) {
            this@AuthManager.repository.nonce(JSONObject())
        }
    }

    private suspend fun refreshToken(): JSONObject {
        return withContext(Dispatchers.IO) {
            // optString returns an empty string when the response has no nonce, so the signing
            // step still runs with an empty nonce.
            sendSignedRequest(nonce().optString("nonce"))
        }
    }

    // Signs device id, aid, nonce and a random digit string
    private suspend fun sendSignedRequest(nonce: String): JSONObject {
        val data = JSONObject()
        try {
            val random = Random(System.currentTimeMillis())
            val randomBuilder = StringBuilder()
            // The range 0..5 is inclusive, giving six digits, each from random.nextInt(9), that is
            // 0 to 8.
            for (i in 0..5) {
                randomBuilder.append(random.nextInt(9))
            }
            val randomDigits = randomBuilder.toString()
            // The parts are concatenated in this fixed order before signing. loadAuth()!! throws
            // when no auth is stored; that exception is not a JSONException, so it escapes to
            // authRefresh's catch. A null device id becomes the text "null" in the string.
            val signSource = getDeviceId() + this.loadAuth()!!.aid + nonce + randomDigits
            val sign: String = SignUtils.sign(signSource)
            data.put("random", randomDigits)
            data.put("sign", sign)
            data.put("nonce", nonce)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return this.repository.auth(data)
    }

    private suspend fun doLogout(): JSONObject {
        return withContext(Dispatchers.IO) {
            this@AuthManager.repository.logout(JSONObject())
        }
    }

    private suspend fun saveAuthCache(json: JSONObject): Boolean {
        return withContext(Dispatchers.IO) {
            val aid = json.optString("aid")
            val token = json.optString("token")
            // An empty aid or token returns false and keeps the current auth as it is.
            if (TextUtils.isEmpty(aid) || TextUtils.isEmpty(token)) {
                return@withContext false
            }
            // The existing auth object is changed in place, so its profile, did and the login type
            // stay as they were; the result is the commit outcome.
            this@AuthManager.auth!!.aid = aid
            this@AuthManager.auth!!.token = token
            Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
                .putString("key_xc_auth", JsonMapper.toJson(this@AuthManager.auth))
                .commit()
        }
    }

    fun forceUpdate(did: String?) {
        // Without a did the stored device id is kept and the value is only logged.
        if (did.isNullOrEmpty()) {
            XlogHelper.logDebug("AuthManager", "forceUpdate Did:$did")
        } else {
            XlogHelper.logDebug("AuthManager", "forceUpdate Did:$did")
            DeviceInfoProvider.instance.setDeviceId(ContextProvider.get(), did)
        }
    }

    fun <T> loadCache(key: String, cls: Class<T>): T? {
        var json: T? = null
        try {
            val cache = Mama.getPreferences(MamaSharedPreferences.Usage.name).getString(key, null)
            // Any read or parse error is printed and yields null, so corrupt prefs look the same
            // as no cache.
            if (!TextUtils.isEmpty(cache)) {
                json = JsonMapper.fromJson(cache, cls)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return json
    }

    private var deviceInfo: DeviceInfo? = null
    private var deviceInfoTime: Long = 0
    /**
     * Re-read interval for hardware device info: two hours, 7,200,000 ms.
     */
    private val deviceInfoIntervalMs = TimeUnit.MILLISECONDS.convert(2, TimeUnit.HOURS)

    fun getDeviceInfo(): JSONObject {
        val json = DeviceInfoProvider.instance.getDeviceInfo(ContextProvider.get())
        // The provider JSON is fetched on every call, while DeviceInfoReader runs only when
        // nothing is cached or the cache is older than two hours.
        if (this.deviceInfo == null || SystemClock.elapsedRealtime() - this.deviceInfoTime > deviceInfoIntervalMs) {
            this.deviceInfo = DeviceInfoReader.read()
            this.deviceInfoTime = SystemClock.elapsedRealtime()
        }

        val cachedInfo = this.deviceInfo
        if (cachedInfo != null) {
            val mac = cachedInfo.mac
            // A MAC beginning with "02:00" is not added to the JSON.
            if (!mac.startsWith("02:00")) {
                try {
                    json.put("mac", mac)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        val prefs = Mama.getPreferences(MamaSharedPreferences.Usage.name)
        var installId = prefs.getString("key_install_id", null)
        // The install id is generated once and stored with apply, which writes asynchronously;
        // later calls reuse the stored value.
        if (installId.isNullOrEmpty()) {
            installId = UUID.randomUUID().toString()
            prefs.edit().putString("key_install_id", installId).apply()
        }

        json.put("install_id", installId)
        try {
            json.put("android_id", DeviceInfoProvider.instance.getAndroidId(ContextProvider.get()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    object NetworkListener : NetworkMonitor.NetworkChangeListener {
        override fun onNetworkChanged(networkType: Int) {
            if (NetworkMonitor.isConnected()) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                // Example: with the last check at 0 s, a change at 4 s is ignored and one at 12 s
                // goes ahead. Since lastNetworkCheck is set when the object is created, changes in
                // the first ten seconds are skipped too.
                if (elapsedRealtime - lastNetworkCheck >= networkCheckIntervalMs) {
                    lastNetworkCheck = SystemClock.elapsedRealtime()
                    if (loadAuth() == null) {
                        guestLogin(null)
                    }
                }
            }
        }
    }

    @Synchronized
    fun getLoginType(): LoginType {
        // Prefs are consulted only while the in-memory type is None; after logout the key is
        // removed, so the default None comes back.
        if (loginType == LoginType.None) {
            // 先从缓存读取试试
            val type = Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("key_xc_type", LoginType.None.type)
            loginType = LoginType.fromType(type)
        }
        return loginType
    }

    /**
     * True only for login types other than None and Guest, i.e. a full account.
     */
    fun isLoggedIn(): Boolean = getLoginType() !in arrayOf(
        LoginType.None,
        LoginType.Guest
    )
}
