package cn.melsania.storage

import android.app.ContextInitializer
import androidx.startup.AppInitializer
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.ui.auth.api.AuthInitializer
import com.solvevio.analytics.apm.APMInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class StartupInitializersTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theManifestsInitializersRunBeforeTheApp() {
        val startup = AppInitializer.getInstance(app)
        listOf(ContextInitializer::class.java, MMKVInitializer::class.java, StorageInitializer::class.java,
            AuthInitializer::class.java, APMInitializer::class.java).forEach {
            assertTrue(it.simpleName, startup.isEagerlyInitialized(it))
        }
        // The context holder answers for the app.
        assertEquals(app.packageName, StorageInitializer.getContext().packageName)
    }
}
