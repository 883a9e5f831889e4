package unnamed

import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The video side of the monitoring that the app's start installs (CrashDelegate.initSdks). */
@RunWith(AppTestRunner::class)
class VideoMonitoringTest {

    private val server = TestServer.start()

    @Test
    fun aPreloadedVideosRequestsAreRecordedAndReported() {
        val store = InsightStore()
        val before = store.size()
        val item = PlayerFactory.createUrlItem(7L, server.baseUrl() + "videos/7.mp4", "video-7", 0L)
        VideoPreloadCache.getInstance().preload(VideoRequest(item), null)
        for (i in 0 until 200) {
            if (store.size() > before) break
            Thread.sleep(50)
        }
        assertEquals(before + 1, store.size())
    }
}
