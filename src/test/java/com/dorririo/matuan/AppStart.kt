package com.dorririo.matuan

import android.app.Activity
import android.app.Service
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dorririo.matuan.stub.server.StubApiServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import unnamed.FileUtil
import unnamed.Md5Util
import java.io.File
import java.time.Duration

/**
 * The start example: it does the host's part of a start under Robolectric and no more. It starts
 * the stand-in API server, then the launcher activity (or the activity class or deep link that the
 * first argument names; under Maven the arguments come in `-Dstart.args`), clicks the views that `--click TEXT` names (a text or a view id), prints
 * what each window shows (view ids and visible texts) and writes a screenshot (`--out FILE`,
 * default `target/screen.png`). As Android does, it starts the app's activities that the app starts,
 * hands a finished one's result to the one that started it and allows what the app asks permission
 * for. The steps run in the order given: besides `--click`, `--tap X,Y` taps the screenshot's pixel
 * (x, y), `--type TEXT` types into the field that has the focus, `--sms PHONE` types the code that
 * the stand-in texted to PHONE and `--pick FILE[,FILE]` answers the document picker that the app
 * opened with those files. `--topic NAME` gives the stand-in a topic to post under.
 */
object AppStart {
    private val args get() = System.getProperty("start.args", "").split(' ').filter { it.isNotEmpty() }

    @JvmStatic
    fun main(argv: Array<String>) {
        if (argv.isNotEmpty()) System.setProperty("start.args", argv.joinToString(" "))
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val server = StubApiServer.start(0)
        // For --sms: the host's tests run in Robolectric's class loader, which sees this server only as an object.
        System.getProperties()["start.server"] = server
        // What the server's editors decide: the topics that posts are filed under.
        option("--topic").forEach { server.state().addTopic(it, 1) }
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
        /** The activities started, each with the intent and request code that started it: the last one is in front. */
        private val stack = ArrayList<Triple<ActivityController<Activity>, Intent, Int>>()
        private var toasts = 0
        /** The last permission request answered. */
        private var allowed: Any? = null
        /** The services started, by class name, and the last start id given. */
        private val services = HashMap<String, ServiceController<Service>>()
        private var startIds = 0
        /** The last request that no activity of the app answers (the document picker), and its starter. */
        private var outside: Pair<Activity, Intent>? = null

        @Test
        fun start() {
            val app = RuntimeEnvironment.getApplication()
            // As on a device, the public folders (DCIM) are inside the external storage.
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
            val target = args.firstOrNull()?.takeIf { !it.startsWith("--") && !option("--click").contains(it) && !option("--out").contains(it) && !option("--topic").contains(it) }
            val intent = when {
                target == null -> app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                target.contains(":") -> Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(app.packageName)
                else -> Intent().setClassName(app, if (target.startsWith(".")) app.packageName + target else target)
            }
            HostCamera.add()
            val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<android.app.Activity>
            stack += Triple(Robolectric.buildActivity(type, intent.setClassName(app, info.name)).setup(), intent, -1)
            settle()
            for ((step, text) in args.zipWithNext().filter { it.first in listOf("--click", "--tap", "--type", "--sms", "--pick") }) {
                println("${step.drop(2)}: $text")
                when (step) {
                    "--click" -> (windows().asReversed().firstNotNullOfOrNull { find(it, text) } ?: error("no view shows \"$text\"")).run {
                        // A tap focuses what takes the focus in touch mode (a field).
                        if (isFocusableInTouchMode) requestFocus()
                        performClick()
                    }
                    "--tap" -> text.split(',').map { it.trim().toFloat() }.let { (x, y) -> tap(x, y) }
                    "--type" -> focused().setText(text)
                    "--sms" -> focused().setText(System.getProperties()["start.server"]!!.let { server ->
                        val state = server.javaClass.getMethod("state").invoke(server)
                        state.javaClass.getMethod("issuedCode", String::class.java).invoke(state, text) as String
                    })
                    "--pick" -> pick(text.split(',').map { File(it) })
                }
                settle()
                // A toast is a window on Android; the host keeps it aside.
                ShadowToast.shownToastCount().takeIf { it > toasts }?.let { toasts = it; println("toast: " + ShadowToast.getTextOfLatestToast()) }
            }
            windows().forEachIndexed { i, root -> println("window $i:"); print(root, "  ") }
            screenshot(File(option("--out").lastOrNull() ?: "target/screen.png"))
        }

        private fun settle() {
            repeat(30) {
                // The main thread's clock goes on as the host's does (delayed work, a tap's double-tap wait).
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // A frame, as a device draws them: images wait for one to learn their size.
                windows().forEach { it.draw(Canvas(Bitmap.createBitmap(it.width.coerceAtLeast(1), it.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
                windows().forEach { HostCamera.giveTextures(it) }
                Thread.sleep(100)
                if (follow()) settle()
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** A finger's tap at the screenshot's pixel (x, y), on the window in front there. */
        private fun tap(x: Float, y: Float) {
            val root = windows().asReversed().first { window ->
                val at = IntArray(2).also { window.getLocationOnScreen(it) }
                x >= at[0] && y >= at[1] && x < at[0] + window.width && y < at[1] + window.height
            }
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                MotionEvent.obtain(time, time + 50, action, x - at[0], y - at[1], 0).also { root.dispatchTouchEvent(it) }.recycle()
            }
        }

        private fun focused() = windows().asReversed().firstNotNullOfOrNull { it.findFocus() as? EditText } ?: error("no field has the focus")

        /**
         * Allows the permissions that the front activity asks for, starts an activity that it started or
         * closes it once it finished; true if one of these happened.
         */
        private fun follow(): Boolean {
            val app = RuntimeEnvironment.getApplication()
            // The services that the app started run, as on Android (the chat socket's SocketService).
            generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
                val name = app.packageManager.resolveService(intent, 0)!!.serviceInfo.name
                println("service: $name")
                @Suppress("UNCHECKED_CAST")
                services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }.startCommand(0, ++startIds)
            }
            val (front, _, _) = stack.last()
            val asked = shadowOf(front.get()).lastRequestedPermission
            if (asked != null && asked !== allowed) {
                allowed = asked
                println("allow: " + asked.requestedPermissions.joinToString())
                shadowOf(app).grantPermissions(*asked.requestedPermissions)
                front.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
                return true
            }
            val started = shadowOf(front.get()).nextStartedActivityForResult
            if (started != null) {
                shadowOf(app).nextStartedActivity
                val info = app.packageManager.resolveActivity(started.intent, 0)?.activityInfo
                if (info == null || info.packageName != app.packageName) {
                    outside = front.get() to started.intent
                    return false
                }
                front.pause().stop()
                front.get().window.decorView.visibility = View.INVISIBLE
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(info.name) as Class<Activity>
                println("open: ${info.name}")
                val next = Robolectric.buildActivity(type, Intent(started.intent).setClassName(app, info.name))
                // It is in the task of the one that started it: back closes it.
                shadowOf(next.get()).setIsTaskRoot(false)
                stack += Triple(next.setup(), started.intent, started.requestCode)
                return true
            }
            if (stack.size < 2 || !front.get().isFinishing) return false
            val (finished, intent, requestCode) = stack.removeAt(stack.size - 1)
            val back = stack.last().first
            println("close: ${finished.get().javaClass.name}, result ${shadowOf(finished.get()).resultCode}")
            finished.pause()
            back.restart()
            if (requestCode >= 0) shadowOf(back.get()).receiveResult(intent, shadowOf(finished.get()).resultCode, shadowOf(finished.get()).resultIntent)
            back.resume()
            back.get().window.decorView.visibility = View.VISIBLE
            finished.stop().destroy()
            return true
        }

        /** The document picker's answer: the files, shared as the app's FileProvider shares them. */
        private fun pick(files: List<File>) {
            val (starter, request) = outside ?: error("no picker is open")
            val app = RuntimeEnvironment.getApplication()
            val uris = files.map {
                val copy = File(app.cacheDir, "picked-by-user/${it.name}").apply { parentFile.mkdirs(); writeBytes(it.readBytes()) }
                FileProvider.getUriForFile(app, app.packageName + ".fileprovider", copy).also { uri ->
                    // The host decodes no video: a picked one reports a size, a length and a first frame, as a
                    // device's decoder would, at the path where the app keeps its copy (MatisseHelper).
                    if (app.contentResolver.getType(uri)?.startsWith("video") == true) {
                        val path = File(FileUtil.getInstance().getCacheDir("picked"), Md5Util.md5(uri.toString()) + ".mp4").path
                        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
                        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
                        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000")
                        val frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0x26, 0xA6, 0x9A)) }
                        listOf(-1L, 0L).forEach { ShadowMediaMetadataRetriever.addFrame(path, it, frame) }
                    }
                }
            }
            val data = Intent().setData(uris.first())
            if (uris.size > 1) data.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            outside = null
            shadowOf(starter).receiveResult(request, Activity.RESULT_OK, data)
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
