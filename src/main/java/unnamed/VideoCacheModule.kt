/*
 * Runs startup setup: prepares AppState, registers a broadcast hook that only logs when its switch
 * is on, and initializes the video preload cache in a videos directory with a User-Agent request
 * header.
 */
package unnamed

import android.app.Application
import com.google.android.exoplayer2.upstream.HttpDataSource

class VideoCacheModule {
    companion object {
        fun init(context: Application) {
            AppState.prepare()
            if (BroadcastSwitch.isEnabled()) {
                // The callback only logs the index and count it receives.
                BroadcastRegistry.register(context) { index, count ->
                    XlogHelper.logError("LazyInitModules", "broadcast registered $count  currentIndex:" + index)
                }
            }
            // The size given below, 512 * 1024 * 1024, is 536,870,912 bytes.
            val requestProperties = HttpDataSource.RequestProperties()
            val userAgent = UserAgentProvider.getInstance()
            requestProperties.set("User-Agent", userAgent.getUserAgent())
            //音视频资源
            VideoPreloadCache.initialize(
                FileUtil.getInstance().getDir("videos"),
                512 * 1024 * 1024,
                requestProperties, null
            )
        }
    }
}
