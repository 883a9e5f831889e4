package com.dorririo.matuan.ui.publish

import android.app.ContextProvider
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.message.Chats
import com.dorririo.matuan.ui.publish.draft.DraftManager
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost
import com.dorririo.matuan.upload.LocalMedia
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.net.URL
import java.util.Base64

@RunWith(AppTestRunner::class)
class PublishImageTest {

    /**
     * A post with a picked image: the image goes to OSS (multipart upload), then the post shows it.
     * The same file again is found on OSS and copied to a new object rather than sent again.
     */
    @Test
    fun textWithAnImageUploadsTheImageAndThePostShowsIt() {
        val server = TestServer.start()
        val me = Chats.login(server, Chats.newPhone())
        runBlocking { MemberRepository().register(JSONObject().put("name", "晴天妈妈")) }
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
        val file = File(ContextProvider.get().cacheDir, "picked-${System.nanoTime()}.png").apply { writeBytes(png) }

        val first = publishWithImage(me.id, file)
        assertArrayEquals(png, URL(first).readBytes())
        val again = publishWithImage(me.id, file)
        assertNotEquals(first, again)
        assertArrayEquals(png, URL(again).readBytes())
    }

    /** A video post's media plays the video and shows, as its origin (the card's cover), the cover uploaded with it. */
    @Test
    fun aVideoPostsOriginIsTheCoverUploadedWithIt() {
        val server = TestServer.start()
        val me = Chats.login(server, Chats.newPhone())
        runBlocking { MemberRepository().register(JSONObject().put("name", "晴天妈妈")) }
        val mp4 = ByteArray(4096) { it.toByte() }
        val file = File(ContextProvider.get().cacheDir, "picked-${System.nanoTime()}.mp4").apply { writeBytes(mp4) }
        // The host decodes no video: the file reports a size, a length and a first frame, as a device's decoder would.
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000")
        val frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        listOf(-1L, 0L).forEach { ShadowMediaMetadataRetriever.addFrame(file.path, it, frame) }

        val video = publish(me.id, LocalMedia(file.length(), file.path, file.length(), "video/mp4", 640, 360, type = 1))
        assertArrayEquals(mp4, URL(video.getMediaVideo()!!.qualities!![0].urls!![0].url!!).readBytes())
        assertEquals(640, BitmapFactory.decodeStream(URL(video.origin!!.url).openStream()).width)
    }

    /** Publishes text and the image [file] as the picker hands it on; returns the post's image URL. */
    private fun publishWithImage(mid: Long, file: File): String =
        publish(mid, LocalMedia(file.length(), file.path, file.length(), "image/png", 1, 1, type = 0)).origin!!.url!!

    /** Publishes text and the [media] as the picker's result reaches the draft (MatisseHelper.toLocalMedia); returns the post's media. */
    private fun publish(mid: Long, media: LocalMedia): Image {
        val text = "宝宝的照片 " + System.nanoTime()
        DraftManager.publish(mid, DraftPost().apply {
            medias.add(media)
            content.add(PostContent().apply { type = "txt"; content = text })
            topic = Topic(id = 5, name = "辅食")
        })
        val post = (1..150).firstNotNullOf {
            Chats.settle(2)
            runBlocking { MemberRepository().fetchPost(mid, null, null, null).list }
                ?.firstOrNull { it.contList?.firstOrNull()?.content == text }
        }
        return post.mediaList!!.single()
    }
}
