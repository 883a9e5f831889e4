package com.dorririo.matuan.ui.member

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.post.model.PostRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.CollectResult
import unnamed.PostDetailCallback

@RunWith(AppTestRunner::class)
class MemberCollectTest {

    init {
        TestServer.start()
        settle { AuthManager.loadAuth() != null }
    }

    private fun settle(until: () -> Boolean) {
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun markPageListsTheLikedAndTheCollectedPosts() {
        runBlocking {
            val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", "mark" + System.nanoTime()))
            AuthManager.updateAuth(LoginType.WeChat, auth!!)
            MemberRepository().register(JSONObject().put("name", "豆豆妈"))
            val posts = PostRepository()
            val liked = posts.postCreate(JSONObject().put("title", "辅食记录").put("content", "南瓜泥")).data!!.id
            val collected = posts.postCreate(JSONObject().put("title", "睡眠").put("content", "哄睡")).data!!.id
            posts.postLike(liked, "test", "test")
            posts.postCollect(collected, object : PostDetailCallback<CollectResult> {
                override fun onSuccess(t: CollectResult) {}
                override fun onFailure(throwable: Throwable) = throw throwable
            }, "test", "test")
        }
        val page = Robolectric.buildActivity(MemberCollectActivity::class.java).setup().get()
        val likedList = page.supportFragmentManager.fragments.first { it is PostLikedFragment }.requireView().findViewById<RecyclerView>(R.id.recycler)
        settle { likedList.adapter!!.itemCount > 0 }
        assertEquals(1, likedList.adapter!!.itemCount)

        page.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val collectedList = page.supportFragmentManager.fragments.first { it is PostCollectFragment }.requireView().findViewById<RecyclerView>(R.id.recycler)
        settle { collectedList.adapter!!.itemCount > 0 }
        assertEquals(1, collectedList.adapter!!.itemCount)
    }
}
