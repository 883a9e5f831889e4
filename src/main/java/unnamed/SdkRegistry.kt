package unnamed

import android.content.Context
import cn.melbezo.frodo.insight.FrodoInsight
import cn.melbezo.frodo.insight.InsightHeader

/**
 * Outside SDKs that wait for the device identity before they start (AuthInitializer attaches them
 * once it is known): the monitoring SDK's reports carry the OAID when the identifier SDK gave one.
 */
class SdkRegistry private constructor() {

    fun attach(context: Context) {
        DeviceInfoProvider.instance.getOaid(context)?.let {
            FrodoInsight.putGlobalParam(InsightHeader.Oaid.name, it)
        }
    }

    companion object {
        private val instance = SdkRegistry()

        @JvmStatic
        fun getInstance(): SdkRegistry = instance
    }
}
