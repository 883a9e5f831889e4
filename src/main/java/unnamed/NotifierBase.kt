package unnamed

import android.content.Context
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed

/**
 * Base of the download notifiers: the library's download listener with speed, the context the
 * notifications are built in, and the screen's status listener of the download, if one watches it.
 */
abstract class NotifierBase(val context: Context) : DownloadListener4WithSpeed() {

    var statusListener: DownloadStatusListener? = null
        private set

    fun setListener(listener: DownloadStatusListener?) {
        statusListener = listener
    }
}
