package com.dorririo.matuan.push

import com.dorririo.matuan.AppTestRunner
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
    fun afterFiveFailedStartsInARowItStopsRetrying() {
        SocketService.stopDaemonThread()
        val service = Robolectric.buildService(SocketService::class.java).create().get()
        for (attempt in 1..5) {
            service.startDaemonThread()
            waitFor { service.restartCount == attempt && SocketService.getSocketThread()?.state == Thread.State.TERMINATED }
        }
        assertEquals(5, service.restartCount)

        service.startDaemonThread()
        Thread.sleep(200)
        assertNull(SocketService.getSocketThread())
        assertEquals(5, service.restartCount)
    }
}
