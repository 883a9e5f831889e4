/*
 * Supplies data for a topic picker: topic categories, paged topics per category, and keyword
 * search with a delay before each request. Each load method cancels the previous job of its kind,
 * runs in viewModelScope and reports through the suspend callbacks it is given. Topic pages are
 * stored in topicCache by tag, and loadMoreTopics reads the cursor saved there, so for a given tag
 * loadTopics should run first. A search posts a delayed message to a main-thread Handler, which
 * then runs SearchTask in a separate coroutine scope.
 */
package com.dorririo.matuan.ui.post.model

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Topic
import com.dorririo.matuan.storage.service.TopicDBService
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.PagedResult
import unnamed.TopicSearchView
import unnamed.TopicClassify

class TopicSheetViewModel : ViewModel() {

    // 数据缓存
    private val topicCache: HashMap<String, PagedResult<Topic>> = HashMap()

    private var classifyJob: Job? = null

    private var topicsJob: Job? = null

    private val job = Job()
    private val dispatcher: CoroutineContext = Dispatchers.Default
    private val topicDb = TopicDBService()
    /**
     * Used only by SearchTask, so cancelScope stops searches without affecting the load jobs in
     * viewModelScope.
     */
    private val coroutineScope = CoroutineScope(dispatcher + job)

    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // searchTask is declared after handler, but it is read only when a message
                // arrives, and only search() sends one, after construction.
                MSG_COUNT_DOWN -> searchTask.run()
            }
        }
    }

    private val repository: TopicSearchRepository = TopicSearchRepository()
    private val searchTask = SearchTask(coroutineScope, repository)

    /**
     * Stops category and topic loads; searches are stopped by cancelScope.
     */
    fun cancelJobs() {
        classifyJob?.cancel()
        topicsJob?.cancel()
    }

    fun cancelScope() {
        // cancelChildren stops running searches but keeps job active, so later searches can still
        // launch in coroutineScope.
        job.cancelChildren()
    }

    /**
     * 获取分类下面的话题
     */
    fun loadTopics(
        tag: String,
        cid: Long,
        call: suspend (data: PagedResult<Topic>) -> Unit,
        error: suspend (Throwable) -> Unit
    ) {
        topicsJob?.cancel()
        topicsJob = viewModelScope.launch {
            try {
                // The tag's entry is dropped before fetching, so a failed reload leaves no old
                // cursor behind for loadMoreTopics.
                topicCache.remove(tag)
                // A cid below 1 reads local history, starting from Long.MAX_VALUE so that the
                // newest entries come first.
                val data = if (cid < 1) {
                    loadHistory(Long.MAX_VALUE)
                } else {
                    repository.getTopicByClassify(cid, "")
                }
                if (data.list != null) {
                    topicCache[tag] = data
                    call(data)
                } else {
                    error(EmptyResultException("没有更新数据"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                error(e)
            }
        }
    }

    /**
     * 获取分类下面的话题
     */
    fun loadMoreTopics(
        tag: String,
        cid: Long,
        call: suspend (data: PagedResult<Topic>) -> Unit,
        error: suspend (Throwable) -> Unit
    ) {
        topicsJob?.cancel()
        topicsJob = viewModelScope.launch {
            try {
                val cursor = topicCache[tag]?.cursor ?: ""
                val data = if (cid < 1) {
                    // For history the cursor holds a time value as text; with no cursor, -1 is
                    // passed instead.
                    loadHistory(if (cursor.isEmpty()) -1 else cursor.toLong())
                } else {
                    repository.getTopicByClassify(cid, cursor)
                }
                if (data.list != null) {
                    topicCache[tag] = data
                    call(data)
                } else {
                    error(EmptyResultException("没有更新数据"))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                error(e)
            }
        }
    }

    /**
     * The cursor is the smallest time in the returned rows. For times 500, 300 and 420 it is
     * "300", and the next history call passes 300. When nothing is returned, the cursor is
     * Long.MAX_VALUE.
     */
    suspend fun loadHistory(maxID: Long): PagedResult<Topic> = withContext(Dispatchers.IO) {
        val history = topicDb.history(maxID)
        var cursor = Long.MAX_VALUE
        val topics = mutableListOf<Topic>()
        if (!history.isNullOrEmpty()) {
            history.forEach {
                topics.add(it.topic)
                cursor = min(it.time, cursor)
            }
        }
        PagedResult(topics, cursor.toString(), 1)
    }

    /**
     * 获取话题分类
     */
    fun loadTopicClassify(
        call: suspend (data: List<TopicClassify>) -> Unit,
        error: suspend (Throwable) -> Unit
    ) {
        classifyJob?.cancel()
        classifyJob = viewModelScope.launch {
            try {
                val param = JSONObject()
                val data = repository.getTopicClassify(param)
                val items : MutableList<TopicClassify> = mutableListOf()
                // This fixed first entry is added even when the repository returns no categories.
                items.add(TopicClassify("最近", 0))
                if (!data.list.isNullOrEmpty()) {
                    data.list.forEach {
                        items.add(it)
                    }
                }
                call(items)
            } catch (e: Throwable) {
                e.printStackTrace()
                error(e)
            }
        }
    }

    fun search(text: String, listener: TopicSearchView) {
        // Dropping the pending message means only the last text typed within SEARCH_TIME is
        // searched.
        if (handler.hasMessages(MSG_COUNT_DOWN)) {
            handler.removeMessages(MSG_COUNT_DOWN)
        }
        searchTask.setSearch(text, listener)
        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, SEARCH_TIME)
    }


    class SearchTask(
        private val scope: CoroutineScope,
        private val repository: TopicSearchRepository
    ) : Runnable {


        private lateinit var searchKey: String
        private lateinit var searchListener: TopicSearchView

        private var searchJob: Job? = null

        /**
         * Must be called before run(), because the lateinit fields would otherwise throw when
         * read.
         */
        fun setSearch(text: String, listener: TopicSearchView) {
            searchKey = text
            searchListener = listener
        }

        override fun run() {
            // A newer search cancels the one still running, so an older result cannot arrive later
            // and replace a newer one.
            searchJob?.cancel()
            searchJob = scope.launch {
                try {
                    val param = JSONObject()
                    val items = repository.searchTopic(searchKey, "")
                    withContext(Dispatchers.Main) {
                        // A null result list is shown as an empty list.
                        searchListener.showSearchResults(items.list ?: emptyList())
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        private const val MSG_COUNT_DOWN = 7
        /**
         * The search delay, 100 ms.
         */
        private const val SEARCH_TIME = 1 * 100L
    }
}
