/*
 * Builds and sends app open and close analytics events through EventTracker. setPushInfo stores
 * push details that the next reportOpen attaches and then clears, so they apply to a single open
 * event.
 */
package unnamed

import com.solvevio.common.base.BaseApplication
import java.util.HashMap

object LaunchReporter {
    private var pushChannel: String? = null
    private var pushUrl: String? = null
    private var pushType = 0

    fun setPushInfo(channel: String, pushUrl: String, type: Int) {
        this.pushChannel = channel
        this.pushUrl = pushUrl
        this.pushType = type
    }

    fun reportOpen(startTime: Long, endTime: Long, duration: Long) {
        val map = HashMap<String, Any>()
        map["st"] = startTime
        map["et"] = endTime
        // A cold start reports duration 0 and mode cold; the flag is then cleared, so later opens
        // report hot with the given duration.
        map["dur"] = if (AppState.isColdStart) 0L else duration
        map["use_mode"] = if (AppState.isColdStart) "cold" else "hot"
        AppState.isColdStart = false
        // A non-empty push URL marks the source as push; otherwise the open is attributed to the
        // icon.
        if (pushUrl.isNullOrEmpty().not()) {
            map["push_url"] = pushUrl ?: ""
            map["source"] = "push"
        } else {
            map["source"] = "icon"
        }
        map["pushset"] = if (NetworkUtils.isPushEnabled(BaseApplication.getAppContext())) 1 else 0
        if (pushChannel.isNullOrEmpty().not()) {
            map["push_ci"] = pushChannel ?: ""
        }
        // Type 0 means no push type, so the key is left out.
        if (pushType != 0) {
            map["push_type"] = pushType
        }
        Logger.d("report_data", map)
        EventTracker.track("open", "app", "app", "other", "other", map)
        pushUrl = ""
        pushType = 0
        pushChannel = ""
    }


    /**
     * Takes endTime first; the duration is their difference, for example start 1000 and end 4500
     * give 3500.
     */
    fun reportClose(endTime: Long, startTime: Long) {
        val map = HashMap<String, Any>()
        map["et"] = endTime
        map["dur"] = endTime - startTime
        map["st"] = startTime
        Logger.d("report_data", map)
        EventTracker.track("close", "app", "app", "other", "other", map)
    }

}
