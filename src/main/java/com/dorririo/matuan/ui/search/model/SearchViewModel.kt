/*
 * Runs the search screen. It holds the current query text, publishes forced query changes through
 * a LiveData, saves and reads search history on an IO coroutine scope, and runs paged searches for
 * content (labels plus posts), members and topics. Each search kind keeps one cache entry per
 * query. The first-page call fills that entry, and the matching "more" call takes the cursor out,
 * asks for the next page, and stores the new result back. Results reach suspend callbacks as a
 * has-more flag with a list, or as false with null on empty or failed responses.
 */
package com.dorririo.matuan.ui.search.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.Topic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseViewModel
import unnamed.BibleDataListener
import unnamed.SearchLabelEnd
import unnamed.PageInfo
import unnamed.PagedResult
import unnamed.SearchPostItem
import unnamed.SearchHistory
import unnamed.TopicSearchResult

class SearchViewModel : BaseViewModel() {

    private val repository = SearchRepository()
    /**
     * History work runs on this IO scope rather than viewModelScope, so callbacks started from it
     * run off the main thread unless they switch context.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Kept so clearHistory can reload the emptied history into the same listener.
     */
    private var historyListener: BibleDataListener<SearchHistory>? = null
    private var pageListener: PageListener? = null
    private val postCache = hashMapOf<Int, List<Post>>()

    private val searchLiveData = MutableLiveData<String>()
    /**
     * Last query text, updated even when the LiveData is not set, so callers can read it without
     * notifying observers.
     */
    private var currentContent = ""

    private var isNewSearch = false

    fun setPageListener(listener: PageListener) {
        this.pageListener = listener
    }

    /**
     * Always forces the LiveData update, so observers fire even for a repeated query.
     */
    fun search(search: String) {
        updateSearchContent(search, true)
    }

    fun clearHistory() {
        scope.launch {
            repository.clearHistory()
            // Runs after clearHistory inside the same coroutine, so the reload sees the cleared
            // store.
            historyListener?.let { searchHistory(it) }
        }
    }

    fun deleteHistoryById(id: Long) {
        scope.launch {
            repository.deleteHistory(id)
        }
    }

    fun getSearchLiveData(): MutableLiveData<String> {
        return searchLiveData
    }

    fun getCurrentContent(): String {
        return currentContent
    }

    fun insertHistory(content: String) {
        // The timestamp is taken on the calling thread when this is called, before the save
        // coroutine starts.
        val searchHistory = SearchHistory(null, content, System.currentTimeMillis())
        scope.launch {
            repository.saveHistory(searchHistory)
        }
    }

    fun isNewSearch() = isNewSearch

    fun clearListeners() {
        pageListener = null
        historyListener = null
    }

    /**
     * When isForce is set, the LiveData value is set synchronously, which LiveData only allows on
     * the main thread. The viewModelScope callers satisfy this.
     */
    fun updateSearchContent(content: String, isForce: Boolean) {
        if (isForce) {
            searchLiveData.value = content
        }
        currentContent = content
    }

    fun notifyPageChanged(page: Int) {
        pageListener?.onPageChanged(page)
    }

    fun searchContentLabel(
        content: String,
        isChangeContent: Boolean,
        call: suspend (Boolean, List<Any>?) -> Unit
    ) {
        // viewModelScope dispatches on the main thread, so updateSearchContent and the callback
        // run there.
        viewModelScope.launch {
            try {
                // Drops any old cursor first, so a failed or empty first page leaves no stale
                // cursor for searchContentMoreNew.
                contentCache.remove(content)
                if (currentContent != content) {
                    updateSearchContent(content, isChangeContent)
                }
                val result = repository.searchContentLabel(content, "")
                // Failure is reported only when both sections are null. Empty but non-null lists
                // fall through and produce an empty result list.
                if (result.posts?.list == null && result.labels?.list == null) {
                    call(false, null)
                    return@launch
                }
                // Stored as a string because searchContentMoreNew reads this cache as the next
                // cursor.
                contentCache[content] = result.cursor.toString()
                val list = mutableListOf<Any>()
                result.labels?.list?.takeIf { it.isNotEmpty() }?.let { labels ->
                    val newLabels = ArrayList<Label>()
                    // At most three labels are taken. For example, 5 labels gives indices 0 to 2.
                    // Entries whose label is null are skipped, so fewer can appear.
                    val length = if (labels.size > 3) 3 else labels.size
                    for (i in 0 until length) {
                        labels[i].label?.let { label ->
                            newLabels.add(label)
                        }
                    }
                    list.addAll(newLabels)
                    // The end marker follows the labels only when the label section was non-empty,
                    // so it always separates labels from the posts after it.
                    list += SearchLabelEnd()
                }
                result.posts?.list?.takeIf { it.isNotEmpty() }?.let { posts ->
                    val newPosts = ArrayList<Post>()
                    posts.forEach { item ->
                        item.post?.let { post ->
                            newPosts += post
                        }
                    }
                    list.addAll(newPosts)
                }
                // The server flag value 1 means more pages exist.
                call(result.more == 1, list)
            } catch (e: Throwable) {
                e.printStackTrace()
                call(false, null)
            }
        }
    }

    fun searchHistory(listener: BibleDataListener<SearchHistory>) {
        historyListener = listener
        scope.launch {
            val history = repository.getHistory(System.currentTimeMillis())
            withContext(Dispatchers.Main) {
                history?.let {
                    listener.onDataLoaded(it, true)
                }
            }
        }
    }

    fun searchHistoryIsEmpty(call: (Boolean) -> Unit) {
        scope.launch {
            val history = repository.getHistory(System.currentTimeMillis())
            call(history.isNullOrEmpty())
        }
    }

    private val contentCache = hashMapOf<String, String>()

    fun searchContentMoreNew(content: String, call: suspend (Boolean, List<Any>?) -> Unit) {
        viewModelScope.launch {
            var cursor = ""
            try {
                val result: PagedResult<SearchPostItem>
                // The cursor is removed as it is read. A query with no cached entry starts with an
                // empty cursor.
                cursor = contentCache[content]?.let {
                    contentCache.remove(content)
                    it
                } ?: ""

                result = repository.searchContentMore(content, cursor.toString(), isNewSearch)

                // On an empty page the cursor has already been removed, so the cache holds no
                // entry for this query afterwards.
                if (result.list.isNullOrEmpty()) {
                    call(false, null)
                    return@launch
                }
                val list = ArrayList<Post>()
                // Replaces the consumed cursor with the one for the following page.
                contentCache[content] = result.cursor.toString()

                result.list?.forEach { item ->
                    item.post?.let { post ->
                        list += post
                    }
                }
                call(result.hasMore == 1, list)
            } catch (e: Throwable) {
                e.printStackTrace()
                // On failure, the consumed cursor is put back unless another call stored one
                // meanwhile, so a retry continues from the same page.
                if (cursor.isNotEmpty() && !contentCache.containsKey(content)) {
                    contentCache[content] = cursor
                }
                call(false, null)
            }
        }
    }

    private val memberCache = hashMapOf<String, PageInfo>()

    fun searchMember(
        content: String,
        isChangeContent: Boolean,
        call: suspend (Boolean, List<Member>?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                if (currentContent != content) {
                    updateSearchContent(content, isChangeContent)
                }
                val members = ArrayList<Member>()
                // Cursor 0 requests the first page.
                val result = repository.searchMember(content, 0)
                if (result.list.isNullOrEmpty()) {
                    call(false, null)
                    return@launch
                }
                result?.list?.forEach { item ->
                    item.member?.let { member ->
                        members += member
                    }
                }
                // The whole page result is cached. searchMemberMore later reads its cursor.
                memberCache[content] = result
                call(result?.more == 1, members)
            } catch (e: Throwable) {
                e.printStackTrace()
                call(false, null)
            }
        }
    }

    fun searchMemberMore(
        content: String,
        call: suspend (Boolean, List<Member>?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // The cached result is removed as its cursor is taken. Without one, the cursor
                // falls back to 0 and the first page is fetched again.
                val cursor = memberCache[content]?.let {
                    it.cursor.also { memberCache.remove(content) }
                } ?: 0
                if (currentContent != content) {
                    // Forces the LiveData update so observers learn the query changed through
                    // paging.
                    updateSearchContent(content, true)
                }
                val members = ArrayList<Member>()
                val result = repository.searchMember(content, cursor)
                result?.list?.forEach { item ->
                    item.member?.let { member ->
                        members += member
                    }
                }
                // Only a result with a non-null list is cached again. After a null list the entry
                // stays removed, so the next call restarts at cursor 0.
                if (result.list != null) {
                    memberCache[content] = result
                }
                // Unlike searchMember, an empty list here is delivered as an empty list, not null.
                call(result?.more == 1, members)
            } catch (e: Throwable) {
                e.printStackTrace()
                call(false, null)
            }
        }
    }

    /**
     * Topic paging follows the same take-cursor, fetch, store-result cycle as memberCache.
     */
    private val topicCache = hashMapOf<String, TopicSearchResult>()

    fun searchTopic(
        content: String,
        isChangeContent: Boolean,
        call: suspend (Boolean, List<Topic>?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                if (currentContent != content) {
                    updateSearchContent(content, isChangeContent)
                }
                val topics = ArrayList<Topic>()
                // Cursor 0 requests the first page of topics.
                val result = repository.searchTopic(content, 0)
                if (result.list.isNullOrEmpty()) {
                    call(false, null)
                    return@launch
                }
                result?.list?.forEach { item ->
                    item.topic?.let { topic ->
                        topics += topic
                    }
                }
                result?.let {
                    topicCache[content] = it
                }
                call(result?.more == 1, topics)
            } catch (e: Throwable) {
                e.printStackTrace()
                call(false, null)
            }
        }
    }

    fun searchTopicMore(
        content: String,
        call: suspend (Boolean, List<Topic>?) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Removes the cached topic result while taking its cursor, defaulting to 0 when
                // absent.
                val cursor = topicCache[content]?.let {
                    it.cursor.also { topicCache.remove(content) }
                } ?: 0
                if (currentContent != content) {
                    updateSearchContent(content, true)
                }
                val topics = ArrayList<Topic>()
                val result = repository.searchTopic(content, cursor)
                result?.list?.forEach { item ->
                    item.topic?.let { topic ->
                        topics += topic
                    }
                }
                // A null list leaves the entry removed, so a later call starts again from cursor
                // 0.
                if (result.list != null) {
                    topicCache[content] = result
                }
                call(result?.more == 1, topics)
            } catch (e: Throwable) {
                e.printStackTrace()
                call(false, null)
            }
        }
    }


    /**
     * Receives page indices forwarded by notifyPageChanged while a listener is set and not yet
     * cleared by clearListeners.
     */
    interface PageListener {
        fun onPageChanged(page: Int)
    }
}
