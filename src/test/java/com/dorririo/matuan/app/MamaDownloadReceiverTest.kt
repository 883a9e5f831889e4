package com.dorririo.matuan.app

import android.app.ActivityThread
import android.app.Application
import android.app.ContextProvider
import android.app.Notification
import android.content.Intent
import android.os.Looper
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.TestServer
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.util.ReflectionHelpers
import unnamed.ApkInfo
import unnamed.DownloadListener
import unnamed.DownloadManager
import unnamed.FileUtil
import unnamed.Md5Util
import unnamed.MediaDownloader
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(AppTestRunner::class)
class MamaDownloadReceiverTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(DownloadManager.getInstance().notificationManager)

    private fun button(action: String, tag: String) =
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra("_mama_task_tag", tag))

    @Test
    fun theNotificationsButtonStartsAStoppedDownloadAndTellsTheListener() {
        val manager = DownloadManager.getInstance()
        val info = ApkInfo("matuan", "0.${System.nanoTime()}", "http://127.0.0.1:9/matuan.apk")
        val download = manager.getOrCreateTask(info)!!
        var told = 0
        download.listener = object : DownloadListener { override fun complete() { told++ } }

        button("com.dorririo.matuan.download.resume", manager.taskKey(info))
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (notifications.getNotification(download.getTask().id) == null) Thread.sleep(50)
        }

        assertEquals(1, told)
        // The download ran: its notifier shows it.
        assertNotNull(notifications.getNotification(download.getTask().id))
    }

    /** A package the server offers (UpdateDialog's download), finished: the button installs it. */
    @Test
    fun aFinishedPackageSaysSoAndTheButtonInstallsIt() {
        val server = TestServer.start()
        // The downloads of this start of the app (the host keeps the last test's in a static).
        DownloadManager.instance = DownloadManager()
        val jar = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("AndroidManifest.xml")); it.write(1) }
        }.toByteArray()
        val url = server.ossUrl() + "app/matuan-${System.nanoTime()}.apk"
        (URL(url).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"; doOutput = true; outputStream.use { it.write(jar) }; responseCode
        }
        val info = ApkInfo("matuan", "1.${System.nanoTime()}", url)
        MediaDownloader.downloadApk(info, null)
        val id = DownloadManager.getInstance().findTask(DownloadManager.getInstance().taskKey(info))!!.getTask().id
        val done = (1..100).firstNotNullOf {
            shadowOf(Looper.getMainLooper()).idle()
            notifications.getNotification(id)?.takeIf { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "下载完成，点击安装" }
                .also { if (it == null) Thread.sleep(50) }
        }
        assertEquals("application/vnd.android.package-archive", shadowOf(done.contentIntent).savedIntent.type)

        // The app starts the installer from its process context (ContextProvider: in this host the
        // first test's app), whose main thread's instrumentation records it.
        val thread = ReflectionHelpers.getField<ActivityThread>((ContextProvider.get() as Application).baseContext, "mMainThread")
        val starter = Shadow.extract<ShadowInstrumentation>(thread.instrumentation)
        fun started() = ReflectionHelpers.callInstanceMethod<Intent?>(starter, "getNextStartedActivity")
        while (started() != null) continue
        button("com.dorririo.matuan.download.resume", DownloadManager.getInstance().taskKey(info))
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        // Handed to the installer, not downloaded again: no download notification comes back.
        assertNull(notifications.getNotification(id))
        val installer = started()!!
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals(DownloadManager.getInstance().findTask(DownloadManager.getInstance().taskKey(info))!!.getTask().file!!.name,
            installer.data!!.lastPathSegment)
    }

    /** Two downloads that stopped: each notification's button resumes its own download. */
    @Test
    fun eachStoppedDownloadsButtonNamesItsOwnDownload() {
        val manager = DownloadManager.getInstance()
        val infos = (1..2).map { ApkInfo("matuan$it", "0.${System.nanoTime()}", "http://127.0.0.1:9/matuan$it.apk") }
        val ids = infos.map { manager.startDownload(it); manager.findTask(manager.taskKey(it))!!.getTask().id }
        fun button(id: Int) = notifications.getNotification(id)?.actions?.singleOrNull()?.takeIf { it.title == "继续下载" }
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ids.any { button(it) == null }) Thread.sleep(50)
        }

        infos.zip(ids).forEach { (info, id) ->
            assertEquals(manager.taskKey(info), shadowOf(button(id)!!.actionIntent).savedIntent.getStringExtra("_mama_task_tag"))
        }
    }

    /** A resource fetched before (the 经验 tab's banner animation) ends once, as it is, and is not fetched again. */
    @Test
    fun aResourceFetchedBeforeEndsOnceWithoutAnotherFetch() {
        val url = "http://127.0.0.1:9/banner-${System.nanoTime()}.json"
        File(FileUtil.getInstance().getDir("resources"), Md5Util.md5(url)).apply { parentFile!!.mkdirs(); writeText("{}") }
        val ends = java.util.Collections.synchronizedList(ArrayList<EndCause>())
        MediaDownloader.startDownload(url, object : DownloadListener2() {
            override fun taskStart(task: DownloadTask) {}
            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) { ends += cause }
        })
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

        assertEquals(listOf(EndCause.COMPLETED), ends.toList())
    }

    @Test
    fun aButtonForAnUnknownDownloadIsIgnored() {
        button("com.dorririo.matuan.download.pause", "nothing-0.apk")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.size())
    }
}
