package com.dorririo.matuan.ui.publish

import android.app.ContextProvider
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.TestServer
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
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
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

    /** Publishes text and the image [file] as the picker hands it on; returns the post's image URL. */
    private fun publishWithImage(mid: Long, file: File): String {
        val text = "宝宝的照片 " + System.nanoTime()
        // The media as the picker's result reaches the draft (MatisseHelper.toLocalMedia).
        DraftManager.publish(mid, DraftPost().apply {
            medias.add(LocalMedia(file.length(), file.path, file.length(), "image/png", 1, 1, type = 0))
            content.add(PostContent().apply { type = "txt"; content = text })
            topic = Topic(id = 5, name = "辅食")
        })
        val post = (1..150).firstNotNullOf {
            Chats.settle(2)
            runBlocking { MemberRepository().fetchPost(mid, null, null, null).list }
                ?.firstOrNull { it.contList?.firstOrNull()?.content == text }
        }
        return post.mediaList!!.single().origin!!.url!!
    }
}
