package com.dorririo.matuan.ui.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.post.model.PostRepository
import com.dorririo.matuan.ui.tabs.FeedData
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import unnamed.AccountHolder
import org.robolectric.Shadows.shadowOf
import unnamed.FlowAdapter
import unnamed.SearchHistory

@RunWith(AppTestRunner::class)
class SearchActivityTest {

    private val server = TestServer.start()

    private fun items(view: View, id: Int) = (view.findViewById<RecyclerView>(id).adapter as FlowAdapter).items

    @Test
    fun searchShowsMatchingLabelsAndPostsAndKeepsTheQueryInHistory() {
        FeedData.signIn(server)
        val word = "seek" + System.nanoTime()
        val post = runBlocking {
            PostRepository().postCreate(JSONObject().put("content", "about $word").put("lids", JSONArray().put(word))).data!!
        }
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        FeedData.settle()
        val box = activity.findViewById<EditText>(R.id.search_text)
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        FeedData.settle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_layout).visibility)
        val result = activity.supportFragmentManager.fragments.single { it is SearchResultFragment }
        val found = items(result.requireView(), R.id.recycler)
        assertTrue(found.any { it is Label && it.text == word })
        assertTrue(found.any { it is Post && it.id == post.id })

        // Clearing the box goes back to the history, which now holds the query.
        val clear = activity.findViewById<View>(R.id.clear_text)
        assertTrue(clear.isShown && clear.width > 0 && clear.height > 0)
        clear.performClick()
        FeedData.settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.history_layout).visibility)
        assertEquals(word, (items(activity.window.decorView, R.id.search_history).first() as SearchHistory).content)

        val deleteAll = activity.findViewById<View>(R.id.delete_all)
        assertTrue(deleteAll.isShown && deleteAll.width > 0 && deleteAll.height > 0)
        deleteAll.performClick()
        FeedData.settle()
        activity.findViewById<View>(R.id.clear_text).performClick()
        FeedData.settle()
        assertTrue(items(activity.window.decorView, R.id.search_history).isEmpty())
    }

    @Test
    fun memberSearchListsTheMemberByPartOfHerNameAndEmptiesWhenNoneMatch() {
        val tag = (System.nanoTime() % 1000000).toString()
        FeedData.signIn(server, "豆豆${tag}妈")
        val me = AccountHolder.getMember()!!
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        FeedData.settle()
        val box = activity.findViewById<EditText>(R.id.search_text)
        val search = { text: String -> box.setText(text); box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); FeedData.settle() }

        search("豆$tag")
        // The 用户 tab searches the same text.
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        FeedData.settle()
        val page = activity.supportFragmentManager.fragments.single { it is SearchMemberFragment }
        assertEquals(listOf(me.id), items(page.requireView(), R.id.recycler).map { (it as Member).id })

        search("无此人$tag")
        assertTrue(items(page.requireView(), R.id.recycler).isEmpty())
    }

    @Test
    fun homeSearchButtonShowsAndOpensTheSearchScreen() {
        val activity = FeedData.startMain()
        FeedData.forgetPrivacy()
        val button = activity.findViewById<View>(R.id.search_button)
        assertTrue(button.isShown && button.width > 0)
        button.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
