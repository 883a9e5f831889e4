package com.dorririo.matuan

import androidx.core.content.FileProvider
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowStatFs
import java.lang.reflect.Method

/**
 * Robolectric as the app's host: like Android, it installs the manifest's content providers (the
 * androidx.startup initializers) before `App.onCreate`. Robolectric leaves that step off by default.
 * The app's server setting names a server on this machine before the app starts, so that the
 * start's session calls reach one: the tests' stand-in (TestServer), unless a caller (AppStart)
 * named its own. After each test, the app's session work still running ends (TestServer.endSessionWork).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        // Like a device's storage, the host's reports free space (downloads check it before writing).
        sandbox.bootstrappedClass<Any>(ShadowStatFs::class.java).getMethod("registerStats", String::class.java, Int::class.java, Int::class.java, Int::class.java)
            .invoke(null, "/", 1 shl 20, 1 shl 19, 1 shl 19)
        // Each test is a new start of the app: FileProvider's folders, kept for the process, are this
        // test's app's, not the first one's.
        (sandbox.bootstrappedClass<Any>(FileProvider::class.java).getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        if (System.getProperty("network.api.host") == null) {
            sandbox.bootstrappedClass<Any>(TestServer::class.java).run { getMethod("host").invoke(getField("INSTANCE").get(null)) }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.classLoader.loadClass(TestServer::class.java.name)
            .run { getMethod("endSessionWork").invoke(getField("INSTANCE").get(null)) }
        super.afterTest(method, bootstrappedMethod)
    }
}
