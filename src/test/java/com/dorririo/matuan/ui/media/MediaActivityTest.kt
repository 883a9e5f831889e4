package com.dorririo.matuan.ui.media

import android.Manifest
import android.app.ContextProvider
import android.app.Notification
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Image
import com.dorririo.matuan.api.entity.PostContent
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.message.Chats
import com.dorririo.matuan.ui.post.model.PostRepository
import com.dorririo.matuan.ui.publish.draft.upload.MamaUploadService
import com.dorririo.matuan.ui.tabs.FeedData
import com.dorririo.matuan.ui.publish.draft.DraftManager
import com.dorririo.matuan.ui.publish.draft.entity.DraftPost
import com.dorririo.matuan.upload.LocalMedia
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.github.piasy.biv.view.BigImageView
import unnamed.DownloadPathHelper
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import android.os.Environment
import unnamed.DownloadManager
import unnamed.JsonSigner
import unnamed.Tracker
import java.io.File
import java.io.ByteArrayOutputStream

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaActivityTest {

    @Test
    fun aPostsPictureShowsAndIsSavedToTheAlbumFolder() {
        // As on a device, the public folders (DCIM) are inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val server = TestServer.start()
        val me = Chats.login(server, Chats.newPhone())
        runBlocking { MemberRepository().register(JSONObject().put("name", "晴天妈妈")) }
        // A picture as the picker hands it on.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val file = File(ContextProvider.get().cacheDir, "picked-${System.nanoTime()}.png").apply { writeBytes(png) }
        val text = "宝宝的照片 " + System.nanoTime()
        DraftManager.publish(me.id, DraftPost().apply {
            medias.add(LocalMedia(file.length(), file.path, file.length(), "image/png", 120, 80, type = 0))
            content.add(PostContent().apply { type = "txt"; content = text })
            topic = Topic(id = 5, name = "辅食")
        })
        val post = (1..150).firstNotNullOf {
            Chats.settle(2)
            runBlocking { MemberRepository().fetchPost(me.id, null, null, null).list }
                ?.firstOrNull { it.contList?.firstOrNull()?.content == text }
        }
        val images = ArrayList<Image>(post.mediaList!!)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val viewer = Robolectric.buildActivity(MediaActivity::class.java,
            Intent().putParcelableArrayListExtra("__intent_list", images).putExtra("__intent_index", 0)).setup().get()
        Chats.settle(40)
        // The picture is placed once the image area is drawn.
        draw(viewer.window.decorView)
        Chats.settle(20)
        draw(viewer.window.decorView)
        val ssiv = viewer.findViewById<BigImageView>(R.id.photo_view).ssiv!!
        // The image area shows the served picture.
        assertTrue(ssiv.isImageLoaded)

        // The save button shows, so a tap can reach it.
        val save = viewer.findViewById<View>(R.id.download_pic)
        assertTrue(save.isShown && save.width > 0 && save.height > 0)
        save.performClick()
        val saved = File(DownloadPathHelper.getSavePath(), "${images[0].id}.jpg")
        (1..100).firstNotNullOf {
            Chats.settle(1)
            shadowOf(DownloadManager.getInstance().notificationManager).allNotifications
                .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "已下载到 vidbox 目录" }
        }
        assertArrayEquals(png, saved.readBytes())
    }

    /** A video post's video plays from VideoPreloadCache's source, whose client records the video's requests. */
    @Test
    fun aVideoPostPlaysThroughTheVideoCacheWhichRecordsItsRequests() {
        FeedData.signIn(TestServer.start())
        val res = JSONObject().put("resid", "clip${System.nanoTime()}.mp4").put("restype", "video").put("w", 320).put("h", 240)
        val info = JsonSigner.create(MamaUploadService::class.java).genId(JSONObject().put("res", JSONArray().put(res)))
            .execute().body()!!.getJSONObject("resinfo").getJSONObject(res.getString("resid"))
        val post = runBlocking { PostRepository().postCreate(JSONObject().put("content", "宝宝会爬了").put("imgs", JSONArray().put(info.getLong("id")))).data!! }
        val video = post.mediaList!!.single()
        val url = video.getMediaVideo()!!.qualities!![0].urls!![0].url!!

        Robolectric.buildActivity(MediaActivity::class.java,
            Intent().putParcelableArrayListExtra("__intent_list", arrayListOf(video)).putExtra("__intent_index", 0)).setup()
        Chats.waitFor { Tracker.instance.sink(url)?.toMap()?.containsKey("p_call_start") == true }
        assertTrue(Tracker.instance.sink(url)!!.toMap().containsKey("p_call_start"))
    }

    private fun draw(root: View) = root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
}
