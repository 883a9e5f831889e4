package com.dorririo.matuan.ui.tabs

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.dorririo.matuan.MainActivity
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.service.PostService
import com.dorririo.matuan.stub.server.StubApiServer
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.post.model.PostRepository
import com.dorririo.matuan.ui.publish.draft.upload.MamaUploadService
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.JsonSigner
import unnamed.AccountHolder
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/** Test data through the app's own calls: a signed-in, registered member and posts of theirs. */
object FeedData {

    fun signIn(server: StubApiServer, name: String = "member" + System.nanoTime() % 100000) = runBlocking {
        val phone = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        TestServer.phoneLogin(phone)
        AccountHolder.setMember(MemberRepository().register(JSONObject().put("name", name))!!)
    }

    fun post(text: String): Post = runBlocking {
        PostRepository().postCreate(JSONObject().put("content", text)).data!!
    }

    /** A post with one image that the server holds (as after an upload: genid names it). */
    fun imagePost(text: String): Post = runBlocking {
        val res = JSONObject().put("resid", "img$text.jpg").put("restype", "img").put("w", 300).put("h", 200)
        val info = JsonSigner.create(MamaUploadService::class.java).genId(JSONObject().put("res", JSONArray().put(res)))
            .execute().body()!!.getJSONObject("resinfo").getJSONObject(res.getString("resid"))
        PostRepository().postCreate(JSONObject().put("content", text).put("imgs", JSONArray().put(info.getLong("id")))).data!!
    }

    /** An image of one colour, uploaded as the app uploads one (its bytes, then genid): the id the server gave it. */
    fun image(server: StubApiServer, color: Int): Long {
        val name = "img${System.nanoTime()}.png"
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        (URL(server.ossUrl() + "img/" + name).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"; doOutput = true; outputStream.use { png.writeTo(it) }; responseCode
        }
        val res = JSONObject().put("resid", name).put("restype", "img").put("w", 40).put("h", 40)
        return JsonSigner.create(MamaUploadService::class.java).genId(JSONObject().put("res", JSONArray().put(res)))
            .execute().body()!!.getJSONObject("resinfo").getJSONObject(name).getLong("id")
    }

    /** On the sign-in screen, a phone and the code that the stand-in texted to it, then 登录, as a member types them. */
    fun phoneSignIn(login: Activity, server: StubApiServer, phone: String) {
        login.findViewById<EditText>(R.id.o).setText(phone)
        login.findViewById<View>(R.id.q).performClick()
        settle(400) { server.state().issuedCode(phone) != null }
        login.findViewById<EditText>(R.id.r).setText(server.state().issuedCode(phone))
        login.findViewById<View>(R.id.m).performClick()
    }

    /** The post as the server now has it for the signed-in member. */
    fun detail(id: Long): Post = runBlocking {
        JsonSigner.create(PostService::class.java).fetchPostDetail(JSONObject().put("pid", id)).post!!
    }

    /** Starts the launcher with the privacy prompt already accepted and its first tab loaded. */
    fun startMain(): MainActivity {
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putInt("privacy", 1).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    /** The app's preferences outlive a test in this run: later first starts must ask again. */
    fun forgetPrivacy() {
        Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().remove("privacy").commit()
    }

    /** Runs the main looper for the rounds given, or until the condition holds. */
    /** A finger's tap (down, then up) on the middle of [view] where it shows in [activity]'s window. */
    fun fingerTap(activity: Activity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            MotionEvent.obtain(time, time + 50, it, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
                .also { event -> activity.window.decorView.dispatchTouchEvent(event) }.recycle()
        }
    }

    fun settle(rounds: Int = 20, until: () -> Boolean = { false }) {
        for (i in 0 until rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }
}
