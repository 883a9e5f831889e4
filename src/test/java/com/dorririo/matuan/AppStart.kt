package com.dorririo.matuan

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.dorririo.matuan.stub.server.StubApiServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example: it does the host's part of a start under Robolectric and no more. It starts
 * the stand-in API server, then the launcher activity (or the activity class or deep link that the
 * first argument names; under Maven the arguments come in `-Dstart.args`), clicks the views that `--click TEXT` names (a text or a view id), prints
 * what each window shows (view ids and visible texts) and writes a screenshot (`--out FILE`,
 * default `target/screen.png`).
 */
object AppStart {
    private val args get() = System.getProperty("start.args", "").split(' ').filter { it.isNotEmpty() }

    @JvmStatic
    fun main(argv: Array<String>) {
        if (argv.isNotEmpty()) System.setProperty("start.args", argv.joinToString(" "))
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val server = StubApiServer.start(0)
        System.setProperty("network.api.host", server.baseUrl())
        System.setProperty("network.file.host", server.baseUrl())
        System.setProperty("network.socket.host", "127.0.0.1:" + server.socket().port())
        val result = JUnitCore.runClasses(Host::class.java)
        result.failures.forEach { println(it.trace) }
        server.stop()
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    private fun option(name: String) = args.withIndex().filter { it.index > 0 && args[it.index - 1] == name }.map { it.value }

    @RunWith(AppTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class Host {
        @Test
        fun start() {
            val app = RuntimeEnvironment.getApplication()
            val target = args.firstOrNull()?.takeIf { !it.startsWith("--") && !option("--click").contains(it) && !option("--out").contains(it) }
            val intent = when {
                target == null -> app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                target.contains(":") -> Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(app.packageName)
                else -> Intent().setClassName(app, if (target.startsWith(".")) app.packageName + target else target)
            }
            HostCamera.add()
            val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<android.app.Activity>
            Robolectric.buildActivity(type, intent.setClassName(app, info.name)).setup()
            settle()
            for (text in option("--click")) {
                val view = windows().asReversed().firstNotNullOfOrNull { find(it, text) }
                    ?: error("no view shows \"$text\"")
                println("click: $text")
                view.performClick()
                settle()
            }
            windows().forEachIndexed { i, root -> println("window $i:"); print(root, "  ") }
            screenshot(File(option("--out").lastOrNull() ?: "target/screen.png"))
        }

        private fun settle() {
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idle()
                windows().forEach { HostCamera.giveTextures(it) }
                Thread.sleep(100)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }
            .sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 }

        private fun idName(view: View) =
            if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

        private fun find(view: View, text: String): View? {
            if (!view.isShown) return null
            if (idName(view) == text || (view is TextView && view.text.toString() == text)) {
                var clickable: View? = view
                while (clickable != null && !clickable.isClickable) clickable = clickable.parent as? View
                return clickable ?: view
            }
            return (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }
        }

        private fun print(view: View, indent: String) {
            if (view.visibility != View.VISIBLE) return
            val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }
            val id = idName(view)
            if (id != null || text != null) println(indent + listOfNotNull(id?.let { "#$it" }, view.javaClass.simpleName, text?.let { "\"$it\"" }).joinToString(" "))
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { print(group.getChildAt(it), "$indent  ") } }
        }

        private fun screenshot(file: File) {
            val roots = windows()
            val width = roots.maxOf { it.width }.coerceAtLeast(1)
            val height = roots.maxOf { it.height }.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            for (root in roots) {
                val at = IntArray(2).also { root.getLocationOnScreen(it) }
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                root.draw(canvas)
                canvas.restore()
            }
            file.absoluteFile.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $file")
        }
    }
}
