package com.dorririo.matuan.ui.post

import android.os.Looper
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.stub.server.StubApiServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.post.model.PostRepository
import kotlinx.coroutines.runBlocking
import android.app.Activity
import android.content.Intent
import android.view.View
import org.robolectric.android.controller.ActivityController
import androidx.appcompat.app.AppCompatActivity
import com.dorririo.matuan.util.launchClickActivity
import org.robolectric.Robolectric
import android.view.ViewGroup
import android.widget.TextView
import com.dorririo.matuan.api.entity.PostDetail
import com.dorririo.matuan.api.entity.Review
import com.dorririo.matuan.ui.post.entity.ReviewCreateResult
import com.dorririo.matuan.ui.post.model.ReviewRepository
import unnamed.PostDetailCallback
import org.json.JSONArray
import java.time.Duration
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import unnamed.AccountHolder
import com.dorririo.matuan.ui.auth.api.LoginType

/** The area's tests: a signed-in member with a profile, and posts created through the app's own calls. */
object PostFixture {
    private var phones = 0

    /** Phone login against the stand-in (the server hands out the SMS code), then the profile the app registers. */
    fun signIn(server: StubApiServer = TestServer.start()) = runBlocking {
        val phone = "139${System.nanoTime() % 100000000}${phones++}"
        TestServer.phoneLogin(phone)
        AccountHolder.setMember(MemberRepository().register(JSONObject().put("name", "妈妈$phone"))!!)
        AccountHolder.getMember()!!
    }

    /** Back to a guest session, as the app holds one after a logout. */
    fun signOut() = runBlocking {
        AuthManager.updateAuth(LoginType.Guest, XCAuthRepository().guestLogin()!!)
    }

    fun createPost(text: String, tid: Long = 0, extra: JSONObject.() -> Unit = {}): Post = runBlocking {
        PostRepository().postCreate(JSONObject().put("title", "").put("tid", tid)
            .put("cont_list", JSONArray().put(JSONObject().put("content", text))).apply(extra)).data!!
    }

    fun createReview(pid: Long, text: String, replyTo: Long = 0): Review = runBlocking {
        var created: Review? = null
        ReviewRepository().createReview(JSONObject().put("pid", pid).put("replay_id", replyTo).put("content", text),
            object : PostDetailCallback<ReviewCreateResult> {
                override fun onSuccess(t: ReviewCreateResult) { created = t.review }
                override fun onFailure(throwable: Throwable) = throw throwable
            })
        created!!
    }

    fun detail(pid: Long): PostDetail = runBlocking {
        var result: PostDetail? = null
        PostRepository().fetchPostDetail(pid, "other", null, object : PostDetailCallback<PostDetail> {
            override fun onSuccess(t: PostDetail) { result = t }
            override fun onFailure(throwable: Throwable) = throw throwable
        })
        result!!
    }

    /** The texts a view tree shows (visible TextViews, in order). */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every view with the id under root, in tree order. */
    fun views(root: View, id: Int): List<View> = (if (root.id == id) listOf(root) else emptyList()) +
        if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), id) } else emptyList()

    private val opened = mutableListOf<ActivityController<*>>()

    /** Starts an activity and keeps it until [closeAll], so no screen of an earlier test still takes the app's events. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    fun closeAll() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        settle()
    }

    /** The post as a feed card opens it (GotoHelper's "post" click). */
    fun openDetail(pid: Long, section: String? = null): DetailActivity {
        val host = start(AppCompatActivity::class.java)
        launchClickActivity(host, "post", pid.toString(), "feed")
        val intent = shadowOf(host).nextStartedActivity.apply { section?.let { putExtra("__intent_section", it) } }
        val detail = start(DetailActivity::class.java, intent)
        settle { texts(detail.binding.recycler).isNotEmpty() }
        return detail
    }

    fun settle(until: () -> Boolean = { false }) {
        for (i in 0 until 60) {
            // The fake clock moves too, so the views' layout passes (frame callbacks) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(50)
        }
    }
}
