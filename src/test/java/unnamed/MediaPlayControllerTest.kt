package unnamed

import com.dorririo.matuan.AppTestRunner
import android.app.ContextProvider
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The one player of the feed, the media pager and the video feed. */
@RunWith(AppTestRunner::class)
class MediaPlayControllerTest {

    @Before
    fun setUp() {
        // What the app's start-up initializer does.
        ContextProvider.setValue(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        MediaPlayController.getInstance()?.release()
    }

    @Test
    fun muteIsRememberedOnlyWhenSaved() {
        val controller = MediaPlayController.getOrCreateInstance()

        controller.setMuted(true, false)
        assertFalse(controller.isMuted())

        controller.setMuted(true, true)
        assertTrue(controller.isMuted())
    }

    @Test
    fun releaseLetsTheNextCallBuildAFreshPlayer() {
        val first = MediaPlayController.getOrCreateInstance()
        assertSame(first, MediaPlayController.getOrCreateInstance())

        first.release()

        assertNotSame(first, MediaPlayController.getOrCreateInstance())
        assertFalse(MediaPlayController.getOrCreateInstance().isProviderPlaying())
    }
}
