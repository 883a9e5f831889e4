/*
 * Loads the topic feed, pages of posts and topic details on viewModelScope, and reports each
 * result through the caller's callback or listener. Posts are paged separately for each sort type.
 * The pages map keeps the last result for each sortType, so loadMorePost can go on from its cursor
 * after loadPost has filled it. Every loader stores its coroutine in job, but only loadRemote
 * cancels the earlier one first.
 */
package com.dorririo.matuan.ui.topic.model

import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.BaseViewModel
import unnamed.BibleDataListener
import unnamed.DividerItem
import unnamed.Logger
import unnamed.JsonMapper
import unnamed.PagedResult
import unnamed.TopicCallback
import unnamed.TopicListItem
import unnamed.TopicPage

class TopicViewModel : BaseViewModel() {

    private val repository = TopicRepository()
    /**
     * Keyed by sortType, so each sort order keeps its own cursor; an entry is replaced after each
     * successful fetch.
     */
    private val pages = hashMapOf<String, PagedResult<Post>>()
    /**
     * Holds whichever coroutine was launched last by any of the four loaders.
     */
    private var job: Job? = null

    // Header item with the page's topics, a divider, then the remaining entries.
    suspend fun fillTopicPage(page: TopicPage): List<Any> = withContext(Dispatchers.Default) {
        val topics = mutableListOf<Topic>()
        page.topics?.let { topics.addAll(it) }
        val data = mutableListOf<Any>()
        data.add(TopicListItem(topics))
        data.add(DividerItem())
        page.posts?.let { data.addAll(it) }
        data
    }

    fun loadMorePost(
        tag: String,
        tid: Long,
        sortType: String,
        call: suspend (Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        job = viewModelScope.launch {
            try {
                // With no stored page for this sortType, the cursor falls back to the same empty
                // cursor that loadPost sends.
                val cursor = pages[sortType]?.cursor ?: ""
                val page = repository.fetchPost(tid, cursor, sortType, fromPage, curPage)
                val data = page.list
                // Only a null list counts as no data here; an empty list is still stored and
                // passed on, with true as the second argument, where loadPost passes false.
                if (data == null) {
                    listener.onError(EmptyResultException("没有更新数据"))
                } else {
                    pages[sortType] = page
                    // call gets true only when hasMore equals 1, and it runs before the listener
                    // receives the data.
                    call(page.hasMore == 1)
                    listener.onDataLoaded(data, true)
                }
                Logger.d("TopicViewModel", JsonMapper.toJson(page))
            } catch (e: Throwable) {
                // Rethrown so that cancelling the scope ends the coroutine instead of being
                // reported to the listener.
                if (e is CancellationException) throw e
                e.printStackTrace()
                listener.onError(e)
            }
        }
    }

    fun loadPost(
        tag: String,
        tid: Long,
        sortType: String,
        call: suspend (Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        job = viewModelScope.launch {
            try {
                // The entry is removed before the fetch, so after a failure or an empty result,
                // loadMorePost for this sortType starts again without a cursor.
                pages.remove(sortType)
                val page = repository.fetchPost(tid, "", sortType, fromPage, curPage)
                val data = page.list
                // Unlike loadMorePost, an empty list is also reported as an error.
                if (data.isNullOrEmpty()) {
                    listener.onError(EmptyResultException("没有更新数据"))
                } else {
                    pages[sortType] = page
                    call(page.hasMore == 1)
                    page.list?.let { listener.onDataLoaded(it, false) }
                }
                Logger.d("TopicViewModel", JsonMapper.toJson(page))
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                e.printStackTrace()
                listener.onError(e)
            }
        }
    }

    fun loadRemote(call: suspend (List<Any>) -> Unit, error: suspend (Throwable) -> Unit) {
        job?.cancel()
        job = viewModelScope.launch {
            try {
                // The request is sent with an empty JSONObject, and a null page goes to error
                // instead of call.
                val topicPage = repository.topicPage(JSONObject())
                if (topicPage == null) {
                    error(EmptyResultException("没有推荐话题"))
                    return@launch
                }
                val items = fillTopicPage(topicPage)
                call(items)
            } catch (e: Throwable) {
                // A cancellation from a later loadRemote call is rethrown and does not reach error.
                if (e is CancellationException) throw e
                error(e)
            }
        }
    }

    /**
     * A null topic is reported as an EmptyResultException, and the pages map is left untouched.
     */
    fun topicDetail(tid: Long, listener: TopicCallback) {
        job = viewModelScope.launch {
            try {
                val topic = repository.topicDetail(tid)
                if (topic == null) {
                    listener.onError(EmptyResultException("话题信息获取失败"))
                } else {
                    listener.onTopicLoaded(topic)
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                e.printStackTrace()
                listener.onError(e)
            }
        }
    }
}
