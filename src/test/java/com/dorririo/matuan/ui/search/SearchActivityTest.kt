package com.dorririo.matuan.ui.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorririo.matuan.AppTestRunner
import com.dorririo.matuan.R
import com.dorririo.matuan.TestServer
import com.dorririo.matuan.api.entity.Label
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
        activity.findViewById<View>(R.id.clear_text).performClick()
        FeedData.settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.history_layout).visibility)
        assertEquals(word, (items(activity.window.decorView, R.id.search_history).first() as SearchHistory).content)

        activity.findViewById<View>(R.id.delete_all).performClick()
        FeedData.settle()
        activity.findViewById<View>(R.id.clear_text).performClick()
        FeedData.settle()
        assertTrue(items(activity.window.decorView, R.id.search_history).isEmpty())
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
