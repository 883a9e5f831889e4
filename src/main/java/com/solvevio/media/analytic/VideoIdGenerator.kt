/*
 * Builds ids of the form androidId_timeMillis_counter, resolving the device id once and counting
 * up on each call within this process.
 */
package com.solvevio.media.analytic

import android.app.ContextProvider
import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import java.util.concurrent.atomic.AtomicLong

internal object VideoIdGenerator {
    /**
     * Atomic, so concurrent nextId calls get distinct counter values even within the same
     * millisecond.
     */
    private val idCounter = AtomicLong()
    @get:JvmName("resolvedAndroidId")
    private val androidId: String by lazy {
        // Resolved on first use and then cached, so ContextProvider must be ready by then.
        resolveAndroidId(ContextProvider.get())
    }

    fun nextId(): String {
        // Example: id abc, time 1000 and third call give "abc_1000_3".
        return "${getAndroidId()}_${System.currentTimeMillis()}_${idCounter.incrementAndGet()}"
    }

    fun getAndroidId() = androidId

    private fun resolveAndroidId(context: Context): String {
        return try {
            Settings.System.getString(
                context.contentResolver, Settings.Secure.ANDROID_ID
            )
        } catch (e: Exception) {
            e.printStackTrace()
            // Falls back to time since boot when the lookup throws.
            SystemClock.elapsedRealtime().toString()
        }
    }

}
