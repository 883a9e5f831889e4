package unnamed

import android.app.Activity
import android.app.ContextProvider
import android.content.ContentUris
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.SparseArray
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorririo.matuan.upload.LocalMedia
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.Item
import java.io.File
import java.util.EnumSet

/**
 * Picking images and videos with Matisse, and turning what it returns into the app's LocalMedia.
 * The picked files are copied into the cache folder "picked", so each one has a file path.
 */
object MatisseHelper {

    private const val TAG = "unnamed.MatisseHelper"

    /** The most media one post or review may hold. */
    private const val MAX_MEDIA = 9

    /** Picks one image (an avatar); the activity gets it in onActivityResult under [requestCode]. */
    @JvmStatic
    fun startPicker(activity: Activity, requestCode: Int) {
        Matisse.from(activity)
            .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.WEBP))
            .maxSelectable(1)
            .forResult(requestCode)
    }

    /**
     * Picks up to nine images and videos; the activity gets them in onActivityResult under
     * [requestCode]. The stand-in picker cannot show [selected] as chosen, so the pick replaces it.
     */
    @JvmStatic
    fun startPicker(activity: Activity, selected: List<Item>, requestCode: Int) {
        Matisse.from(activity).choose(MimeType.ofAll()).maxSelectable(MAX_MEDIA).forResult(requestCode)
    }

    /**
     * As [startPicker], but the answer goes to [callback] (request code, result code, data)
     * rather than to the activity, which must be a FragmentActivity; no answer comes otherwise.
     */
    @JvmStatic
    fun startPicker(
        activity: Activity,
        selected: List<Item>,
        requestCode: Int,
        callback: (Int, Int, Intent?) -> Unit
    ) {
        if (activity !is FragmentActivity) {
            startPicker(activity, selected, requestCode)
            return
        }
        val manager = activity.supportFragmentManager
        var fragment = manager.findFragmentByTag(TAG) as? ResultFragment
        if (fragment == null) {
            fragment = ResultFragment()
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        }
        fragment.callbacks.put(requestCode, callback)
        Matisse.from(fragment).choose(MimeType.ofAll()).maxSelectable(MAX_MEDIA).forResult(requestCode)
    }

    /** The picked files as Matisse items; empty without data. */
    @JvmStatic
    fun obtainItems(data: Intent?): List<Item> = Matisse.obtainResult(data).map { toItem(it) }

    /** The picked files as LocalMedia; empty without data. */
    @JvmStatic
    fun obtainResult(data: Intent?): List<LocalMedia> = toLocalMedia(obtainItems(data))

    @JvmStatic
    fun toLocalMedia(items: List<Item>): List<LocalMedia> = items.map {
        LocalMedia(
            it.id, it.path, it.size, it.mimeType, it.width, it.height,
            duration = it.duration,
            // Type 1 marks a video (its cover is uploaded too); 0 an image.
            type = if (it.mimeType.startsWith("video")) 1 else 0
        )
    }

    @JvmStatic
    fun toItems(media: List<LocalMedia>): List<Item> = media.map {
        Item(it.mediaID, it.mimeType, Uri.fromFile(File(it.path)), it.path, it.size, it.duration, it.width, it.height)
    }

    /** Copies the picked [uri] into the cache (once) and reads its type, size and dimensions. */
    private fun toItem(uri: Uri): Item {
        val context = ContextProvider.get()
        val resolver = context.contentResolver
        val mimeType = resolver.getType(uri) ?: "application/octet-stream"
        val id = try {
            ContentUris.parseId(uri)
        } catch (e: Exception) {
            uri.toString().hashCode().toLong()
        }
        val dir = FileUtil.getInstance().getCacheDir("picked")
        FileUtil.ensureDir(dir)
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        val file = File(dir, Md5Util.md5(uri.toString()) + if (extension != null) ".$extension" else "")
        if (!file.exists()) {
            resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        var width = 0
        var height = 0
        var duration = 0L
        if (mimeType.startsWith("video")) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.path)
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            } catch (e: Exception) {
                // An unreadable video keeps zero sizes.
            } finally {
                retriever.release()
            }
        } else {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, options)
            width = options.outWidth.coerceAtLeast(0)
            height = options.outHeight.coerceAtLeast(0)
        }
        return Item(id, mimeType, uri, file.path, file.length(), duration, width, height)
    }

    /** Headless fragment that receives the picker's answer and hands it to the waiting callback. */
    class ResultFragment : Fragment() {
        internal val callbacks = SparseArray<(Int, Int, Intent?) -> Unit>()

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            val callback = callbacks.get(requestCode) ?: return
            callbacks.remove(requestCode)
            callback(requestCode, resultCode, data)
        }
    }
}
