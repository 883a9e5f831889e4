/*
 * Turns locally picked media into `Image` entities and opens them in `MediaActivity` for preview
 * before publishing. `openMediaItems` converts picker items to `LocalMedia` and hands them to
 * `openMedia`. `openMedia` maps each one through `toImage` and starts the viewer with the list.
 */
package com.dorririo.matuan.ui.media.image

import android.content.Context
import android.content.Intent
import android.os.Build
import com.dorririo.matuan.Mama
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.ImageSource
import com.dorririo.matuan.api.entity.Urls
import com.dorririo.matuan.api.entity.Video
import com.dorririo.matuan.api.entity.VideoQualities
import com.dorririo.matuan.ui.media.MediaActivity
import com.dorririo.matuan.upload.LocalMedia
import com.zhihu.matisse.internal.entity.Item
import unnamed.Md5Util
import unnamed.MatisseHelper

object PreviewImageAdapter {

    fun toImage(media: LocalMedia): Image {
        val image = Image()
        image.id = media.mediaID
        image.origin = ImageSource("file:///" + media.path, media.width, media.height)
        // Local type 1 stays 1, and every other value becomes 2.
        image.type = if (media.type != 1) 2 else 1
        // The GIF check runs first, so a MIME type containing both "gif" and "video" yields "gif".
        // Anything else falls back to "jpg".
        image.format = when {
            media.mimeType.contains("gif") -> {
                "gif"
            }
            media.mimeType.contains("video") -> {
                "mp4"
            }
            else -> "jpg"
        }

        if ("mp4" == image.format) {
            val video = Video()
            video.duration = media.duration
            video.videoId = media.mediaID
            video.height = media.height
            video.width = media.width
            video.qualities = ArrayList()
            val qu = VideoQualities()
            qu.urls = ArrayList()
            val url = Urls()
            url.url = media.path
            // The unique key is the MD5 of the path, so equal paths share a key.
            url.uniqueKey = Md5Util.md5(media.path)
            (qu.urls as ArrayList<Urls>).add(url)
            (video.qualities as ArrayList<VideoQualities>).add(qu)
            image.video = video
        }
        return image
    }

    fun openMediaItems(context: Context, localMedias: List<Item>) {
        val mediaList = MatisseHelper.toLocalMedia(localMedias)
        openMedia(context, mediaList)
    }

    /**
     * Items whose conversion throws are printed and skipped, so the viewer may get fewer items
     * than passed, or none.
     */
    fun openMedia(context: Context, localMedias: List<LocalMedia>) {
        val medias = ArrayList<Image>()
        localMedias.forEach {
            try {
                medias.add(toImage(it))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        val intent = Intent(context, MediaActivity::class.java)
        intent.putParcelableArrayListExtra("__intent_list", medias)
        // Passes "other" as the owner and "publish" as extra data. No index is sent.
        intent.putExtra("__intent_extra", "other")
        intent.putExtra("__media_extend_data", "publish")

        // 兼容不同上下文调用同一个方法 到底是哪个实例换方法
        if (Mama.getActivityFromContext(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> context.startActivity(intent, null)
            else -> context.startActivity(intent)
        }
    }
}
