package com.dorririo.matuan.push

import android.os.Looper
import com.dorririo.matuan.AppTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.LateInitializer

@RunWith(AppTestRunner::class)
class SocketServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(check: () -> Boolean) = repeat(100) { if (!check()) Thread.sleep(20) }

    @Test
    fun startupStartsTheServiceWhichRunsItsSocketThread() {
        SocketService.stopDaemonThread()
        LateInitializer.init(app)
        val intent = shadowOf(app).nextStartedService
        assertEquals(SocketService::class.java.name, intent.component!!.className)

        val service = Robolectric.buildService(SocketService::class.java, intent).create().startCommand(0, 1).get()
        waitFor { SocketService.getSocketThread() != null }
        assertNotNull(SocketService.getSocketThread())
        assertEquals(1, service.restartCount)
    }

    @Test
    fun aDeadSocketThreadRestartsAfterTenSecondsAndAtMostFiveTimesInARow() {
        SocketService.stopDaemonThread()
        val service = Robolectric.buildService(SocketService::class.java).create().get()
        val ended = { n: Int -> service.restartCount == n && SocketService.getSocketThread()?.state == Thread.State.TERMINATED }
        service.startDaemonThread()
        waitFor { ended(1) }
        for (attempt in 2..5) {
            service.startDaemonThread()
            Thread.sleep(100)
            assertEquals(attempt - 1, service.restartCount)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            waitFor { ended(attempt) }
        }
        assertEquals(5, service.restartCount)

        service.startDaemonThread()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        Thread.sleep(200)
        assertNull(SocketService.getSocketThread())
        assertEquals(5, service.restartCount)
    }
}
