package com.dorririo.matuan.delegate

import androidx.annotation.Keep
import cn.melbezo.frodo.insight.FrodoInsight
import com.dorririo.matuan.ui.auth.api.AuthManager
import okhttp3.Call
import unnamed.EventWrapper
import unnamed.EventWrapperFactory
import unnamed.HttpEventListener

@Keep
class VideoInsightImpl : EventWrapperFactory {
    override fun createHttpEventWrapper(call: Call): EventWrapper {
        return HttpEventListener.FACTORY.create(call)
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
