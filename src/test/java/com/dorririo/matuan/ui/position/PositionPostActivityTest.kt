package com.dorririo.matuan.ui.position

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.MamaGeoResult
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.ui.post.PostFixture.settle
import com.dorririo.matuan.ui.post.PostFixture.texts
import com.dorririo.matuan.util.launchPositionActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class PositionPostActivityTest {

    private val server = TestServer.start()

    @After
    fun close() = PostFixture.closeAll()

    @Test
    fun cityPageShowsThePostsOfThatCityOnly() {
        PostFixture.signIn(server)
        val code = "33${System.nanoTime() % 10000}"
        PostFixture.createPost("西湖边遛娃") { put("position_select", JSONObject().put("city", "杭州").put("city_code", code)) }
        PostFixture.createPost("别的城市的帖子") { put("position_select", JSONObject().put("city", "宁波").put("city_code", code + "9")) }
        val host = PostFixture.start(AppCompatActivity::class.java)
        launchPositionActivity(host, MamaGeoResult(city = "杭州", cityCode = code), "feed")
        val page = PostFixture.start(PositionPostActivity::class.java, shadowOf(host).nextStartedActivity)
        val root = page.window.decorView
        settle { texts(root).any { it.contains("西湖边遛娃") } }

        assertEquals("杭州", page.findViewById<TextView>(R.id.label_name).text.toString())
        assertTrue(texts(root).toString(), texts(root).any { it.contains("西湖边遛娃") })
        assertTrue(texts(root).none { it.contains("别的城市的帖子") })
    }
}
