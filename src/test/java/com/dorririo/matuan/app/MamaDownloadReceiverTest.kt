package com.dorririo.matuan.app

import android.content.Intent
import android.os.Looper
import com.dorririo.matuan.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ApkInfo
import unnamed.DownloadListener
import unnamed.DownloadManager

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

    @Test
    fun aButtonForAnUnknownDownloadIsIgnored() {
        button("com.dorririo.matuan.download.pause", "nothing-0.apk")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, notifications.size())
    }
}
