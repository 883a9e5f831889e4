/*
 * Singleton holding the SDK's shared state: flags, app identity, a lazily resolved application
 * Context and a global JSON parameter map. initSdk does its work asynchronously on the object's
 * background scope. In that work it stores the context, maps the package name to an app name and
 * type, loads the "frodo" native library, and optionally starts ANR and crash handling. Other
 * entry points depend on that run. dispatchPaladinMessage refuses work until initialized is set,
 * and loadNativeLibrary uses whichever LibLoader initSdk stored.
 */
package cn.melbezo.frodo.insight

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import cn.melbezo.frodo.insight.api.InsightRepository
import cn.melbezo.frodo.insight.procesor.InsightCrashProc
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.github.anrwatchdog.ANRWatchDog
import unnamed.CrashConfig
import com.google.common.io.Files
import com.google.common.hash.Hashing
import unnamed.IdGenerator
import unnamed.InsightStore
import unnamed.InsightTimer
import unnamed.InsightVideoParser
import unnamed.LibLoader
import unnamed.Logger
import unnamed.OssUploader
import unnamed.PaladinHelper
import unnamed.SdkInitializer
import unnamed.TaskUtils
import unnamed.XCrash

/**
 * The object keeps a Context in appContext, so the lint check for static Context fields is
 * suppressed.
 */
@SuppressLint("StaticFieldLeak")
object FrodoInsight {

    val charset = Charset.forName("UTF-8")

    val uploader by lazy { OssUploader() }

    internal val repository by lazy { InsightRepository() }

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the scope or its other coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    val idSet = HashSet<String>()

    private var job: Job? = null

    private var libLoader: LibLoader? = null

    val initialized = AtomicBoolean(false)

    val enabled = AtomicBoolean(true)

    val anrEnabled = AtomicBoolean(false)

    val appName = AtomicReference<String?>()

    val appType = AtomicInteger(1)

    /**
     * Captured once, when the object is first touched, in milliseconds since boot.
     */
    val startTime = SystemClock.elapsedRealtime()

    private val appContext = AtomicReference<Context>()

    /**
     * Falls back to TaskUtils.getCurrentContext and caches it; the !! throws if that also yields
     * null.
     */
    val context: Context get() = appContext.get() ?: run {
        appContext.set(TaskUtils.getCurrentContext())
        appContext.get()!!
    }

    val globalParams = JSONObject()

    /**
     * A Did entry in globalParams wins; optString gives "" when absent, so ANDROID_ID is read
     * instead, or "1" if that read throws.
     */
    val did : String get() {
        var did = globalParams.optString(InsightHeader.Did.name)
        if (did.isNullOrEmpty()) {
            try {
                did = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (t: Throwable) {
                t.printStackTrace()
                did = "1"
            }

        }
        return did
    }

    /**
     * Returns the shared object itself so calls can be chained; JSONObject.put replaces an
     * existing key.
     */
    fun putGlobalParam(key: String, value: Any): JSONObject {
        globalParams.put(key, value)
        return globalParams
    }

    /**
     * Locks the object, the same monitor the coroutine's finally block takes to clear job.
     */
    @Synchronized
    fun dispatchPaladinMessage(result: String): Boolean {
        if (!initialized.get()) return false

        // Only one dispatch runs at a time; a message arriving meanwhile is reported as accepted
        // but not processed.
        if (job != null) return true
        Logger.d("Insight", result)

        // JSONObject throws JSONException on malformed input, which reaches the caller; a missing
        // opid becomes "".
        val opId = JSONObject(result).optString("opid", "")
        if (job != null && TextUtils.isEmpty(opId)) return false

        job = scope.launch {
            try {
                PaladinHelper.dispatch(context, opId)
            } catch (t: Throwable) {
                t.printStackTrace()
            } finally {
                synchronized(this@FrodoInsight) { job = null }
            }
        }
        return true
    }

    @Suppress("DEPRECATION")
    fun initSdk(context: Context, libLoad: LibLoader? = null) {
        // Returns at once; all failures below are printed and swallowed, skipping the remaining
        // steps.
        scope.launch {
            try {
                // Set before the package check, so it stays true even when an unsupported app
                // aborts the rest.
                initialized.set(true)
                appContext.set(context.applicationContext)
                this@FrodoInsight.libLoader = libLoad

                val packageName = context.packageName
                // For example "com.example.omg" gives appName "omg" and appType 4; any other
                // package leaves appName null and throws below.
                when (packageName) {
                    "com.example.zuiyouLite" -> {
                        appName.set("zuiyou_lite")
                        appType.set(1)
                    }
                    "com.example.tieba" -> {
                        appName.set("zuiyou")
                        appType.set(1)
                    }
                    "com.example.mama" -> {
                        appName.set("mama")
                        appType.set(1)
                    }
                    "com.example.us.maga" -> {
                        appName.set("maga")
                        appType.set(4)
                    }
                    "com.example.omg" -> {
                        appName.set("omg")
                        appType.set(4)
                    }
                    else -> {
                    }
                }

                if (TextUtils.isEmpty(appName.get())) {
                    throw IllegalArgumentException("Unsupported App.Please contact frodo project.")
                }

                // Frodo
                if (null != libLoader) {
                    libLoader!!.load("frodo")
                } else {
                    System.loadLibrary("frodo")
                }

                SdkInitializer.init(context)

                // ANR
                if (anrEnabled.get() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ANRWatchDog().apply {
                        setIgnoreDebugger(true)
                        // Returns the time left up to 10,000 ms; a positive value postpones the
                        // report. Delay 4000 returns 6000 and logs, while delay 10000 returns 0.
                        setANRInterceptor { delay ->
                            val timeout = 1000 * 10 - delay
                            if (timeout > 0) {
                                Logger.d("ANRWatchDog", "No response has been made for ANRWatchDog more than ${1000 * 5} milliseconds")
                            }
                            timeout
                        }
                        start()
                    }
                }

                if (CrashConfig.isEnabled(context)) {
                    InsightCrashProc.justSayOk(context)
                }

                InsightTimer.setValue(5000L)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fails over to System.loadLibrary if the loader throws; errors from that fallback reach the
     * caller.
     */
    fun loadNativeLibrary(name: String) {
        try {
            libLoader?.let { it.load(name) } ?: run { System.loadLibrary(name) }
        } catch (t: Throwable) {
            System.loadLibrary(name)
        }
    }

    /**
     * Reads the whole file through Guava and returns lowercase hex; IOException propagates.
     */
    fun md5OfFile(file: File): String =
        Files.asByteSource(file).hash(Hashing.md5()).toString()

    /**
     * Text is encoded with XCrash.CharSet before hashing, so the result depends on that charset.
     */
    fun md5OfString(str : String) : String =
        Hashing.md5().hashString(str, XCrash.CharSet).toString()

    /**
     * A null parse result stores nothing; otherwise the record goes under a fresh VIDEO key.
     */
    fun reportVideo(data: HashMap<String, Any>) {
        try {
            InsightVideoParser.parseInsightVideo(data)?.run {
                InsightStore().put(IdGenerator.generateKey(InsightKey.VIDEO), this)
                InsightTimer.setValue(InsightTimer.currentValue())
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * JNI methods backed by the "frodo" library; calling before initSdk loads it throws
     * UnsatisfiedLinkError.
     */
    external fun getHost(area: Int): String?

    external fun getSTS(area: Int): STS
}
