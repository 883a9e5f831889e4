package unnamed

import com.dorririo.matuan.AppTestRunner
import android.app.ContextProvider
import android.os.Looper
import com.solvevio.download.resource.ResourceException
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class ResourceKeysTest {

    private class Recorder : ResourceCallback() {
        val events = ArrayList<String>()
        var failure: Throwable? = null
        override fun onFinish() { events.add("finish") }
        override fun onPrepared(file: File) { events.add("prepared") }
        override fun onFailed(throwable: Throwable) { events.add("failed"); failure = throwable }
    }

    @Test
    fun emojiFontKeyIsSupportedAndAnUnconfiguredKeyFailsAfterFinish() {
        ContextProvider.setValue(RuntimeEnvironment.getApplication())
        EmojiFontManager.register()
        assertTrue(ResourceKeys.SUPPORTED_KEYS.contains("emoji_font"))

        val callback = Recorder()
        ResourceKeys.prepare("emoji_font", callback)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("finish", "failed"), callback.events)
        assertTrue(callback.failure is ResourceException)
        assertTrue(callback.failure!!.message!!.contains("emoji_font"))
    }
}
