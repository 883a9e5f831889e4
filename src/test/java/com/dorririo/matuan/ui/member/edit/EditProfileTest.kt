package com.dorririo.matuan.ui.member.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.member.EditProfileActivity
import com.dorririo.matuan.ui.member.MemberActivity
import com.dorririo.matuan.ui.member.ProfileFragment
import com.dorririo.matuan.ui.post.PostFixture
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.auth.api.LoginType
import com.dorririo.matuan.ui.auth.api.XCAuthRepository
import com.dorririo.matuan.ui.member.model.MemberRepository
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountHolder
import java.io.File

@RunWith(AppTestRunner::class)
class EditProfileTest {

    @Before
    fun signIn() = runBlocking {
        TestServer.start()
        repeat(200) { if (AuthManager.loadAuth() == null) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50) } }
        val auth = XCAuthRepository().openLogin(JSONObject().put("open_type", 32).put("access_token", "edit" + System.nanoTime()))
        AuthManager.updateAuth(LoginType.WeChat, auth!!)
        Unit
    }

    private fun settle(until: () -> Boolean) {
        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(50)
        }
    }

    private fun serverMember() = runBlocking { MemberRepository().fetchMember(AccountHolder.getUserId())!!.member!! }

    @Test
    fun profileScreenShowsTheMemberAndOpensItsEditors() {
        AccountHolder.setMember(runBlocking { MemberRepository().register(JSONObject().put("name", "米粒妈"))!! })
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals("米粒妈", screen.findViewById<TextView>(R.id.nick_name).text.toString())

        mapOf(R.id.nick_name to EditNameActivity::class.java, R.id.profile to EditSignActivity::class.java,
            R.id.stage_edit to EditStageActivity::class.java).forEach { (row, editor) ->
            screen.findViewById<View>(row).performClick()
            assertEquals(editor.name, shadowOf(screen).nextStartedActivity.component!!.className)
        }
    }

    /** A photo picked and cropped on the profile screen becomes the avatar: the own page and her post cards show it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anUploadedAvatarShowsOnTheOwnPageAndOnHerPostCards() {
        AccountHolder.setMember(runBlocking { MemberRepository().register(JSONObject().put("name", "圆圆妈"))!! })
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.avatar).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The platform's crop screen writes its square where the app asked.
        val crop = shadowOf(screen).nextStartedActivityForResult
        photo.copyTo(File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!), overwrite = true)
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null)
        settle { AccountHolder.getMember()!!.avatar > 0 }
        PostFixture.createPost("圆圆的第一口米糊")

        val page = Robolectric.buildActivity(MemberActivity::class.java, Intent().putExtra("__intent_data", Member().apply { id = AccountHolder.getUserId() })).setup().get()
        val header = page.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().binding.avatar
        val card = { page.findViewById<RecyclerView>(R.id.recycler)?.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<ImageView>(R.id.avatar) }
        val red = { view: ImageView? -> (view?.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) } == Color.RED }
        settle { red(header) && red(card()) }
        assertTrue(red(header))
        assertTrue(red(card()))
    }

    @Test
    fun signIsSavedAndABlankSignIsRefused() {
        val screen = Robolectric.buildActivity(EditSignActivity::class.java).setup().get()
        val sign = screen.findViewById<EditText>(R.id.sign)
        sign.setText("   ")
        screen.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入签名", ShadowToast.getTextOfLatestToast())

        sign.setText("双胞胎妈妈\n爱做饭")
        screen.findViewById<View>(R.id.submit).performClick()
        settle { AccountHolder.getMember()?.sign == "双胞胎妈妈\n爱做饭" }
        assertEquals("双胞胎妈妈\n爱做饭", serverMember().sign)
    }

    @Test
    fun nameIsSavedAndAnEmptyNameIsRefused() {
        val screen = Robolectric.buildActivity(EditNameActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.name)
        name.setText("")
        screen.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())

        name.setText(" 果果妈 ")
        screen.findViewById<View>(R.id.submit).performClick()
        settle { AccountHolder.getMember()?.name == "果果妈" }
        assertEquals("果果妈", serverMember().name)
        assertEquals("果果妈", AccountHolder.getMember()!!.name)
    }

    @Test
    fun chosenStageIsSavedOnTheServer() {
        val screen = Robolectric.buildActivity(EditStageActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.stage5_select).performClick()
        screen.findViewById<View>(R.id.save).performClick()
        settle { AccountHolder.getMember()?.liftStages?.singleOrNull()?.stage == 5 }

        assertEquals(5, serverMember().liftStages!!.single().stage)
        assertEquals(5, AccountHolder.getMember()!!.liftStages!!.single().stage)
    }
}
