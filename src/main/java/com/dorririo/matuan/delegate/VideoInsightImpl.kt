package com.dorririo.matuan.delegate

import androidx.annotation.Keep
import cn.melbezo.frodo.insight.FrodoInsight
import com.dorririo.matuan.ui.auth.api.AuthManager
import okhttp3.Call
import okhttp3.EventListener
import unnamed.EventWrapperFactory
import unnamed.NetworkEventReporter

/**
 * The monitoring's video side, installed in Tracker by CrashDelegate.initSdks: a video request's
 * events go to a NetworkEventReporter, and a finished video's record to FrodoInsight.
 */
@Keep
class VideoInsightImpl : EventWrapperFactory {
    override fun createHttpEventWrapper(call: Call): EventListener {
        return NetworkEventReporter(call)
    }

    /**
     * Mutates the caller's map. deviceId and oaid are added only when known. Any failure is
     * printed and dropped, so reporting never throws to the caller.
     */
    override fun report(data: HashMap<String, Any>) {
        try {
            val did = AuthManager.getDeviceId()
            if (did != null) {
                data["deviceId"] = did
            }
            AuthManager.getOaid()?.let {
                data["oaid"] = it
            }
            FrodoInsight.reportVideo(data)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
