/*
 * Loads the home feed in three kinds (index, attention, recommended), decides between cached and
 * remote data, and checks whether followed users have posted. loadMore, loadRemote and
 * loadWithCache build JSON request parameters and pass them to checkMidIndexApi, which first
 * ensures an auth session, doing a guest login when needed. dispatchApi then routes by feedType to
 * a fetcher that reports through a FeedListener adapter onto the caller's DataListener. The paging
 * cursor, listPosition, attentionMode, hasNewAttention and the last-seen attention timestamp are
 * shared mutable state across these calls. Preference timestamps decide when a refresh is forced,
 * and flushCacheImpl and attentionPostApi write the caches that loadWithCache and
 * getAttentionListFeeds read back.
 */
package com.dorririo.matuan.ui.tabs.model

import android.os.Looper
import android.os.MessageQueue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.NoConnectivityException
import com.dorririo.matuan.api.entity.MamaDraft
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.storage.service.FeedDBService
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.publish.draft.database.DraftRepository
import com.dorririo.matuan.ui.tabs.Tab
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.DataListener
import unnamed.FeedItem
import unnamed.LoginListener
import unnamed.GuideHelper
import unnamed.Logger
import unnamed.AccountHolder
import unnamed.ThreadUtils

open class IndexViewModel : ViewModel() {
    /**
     * The load started by loadMore or loadRemote; each new one cancels the previous one, so a
     * stale page is not delivered after a newer request.
     */
    private var loadJob :Job? = null
    var useCache = false
    /**
     * When true with feedType 2, the next dispatch serves the stored attention feed instead of
     * calling the network; getAttentionListFeeds resets it to false, so the following load goes
     * remote.
     */
    var attentionMode = false
    /**
     * In-memory copy of the persisted last-seen attention timestamp; 0 means not loaded yet, and
     * getLastCt then reads preferences.
     */
    private var lastCt = 0L
    /**
     * Creation time of the first post in the latest attention response, or -1 when that response
     * was empty.
     */
    private var firstPostCt = 0L
    /**
     * Wall-clock time of the last new-attention check, used to throttle checks to one per
     * refreshInterval.
     */
    private var lastRefreshTime =0L
    /**
     * Once set, stays true until attentionPostApi fetches the attention feed, so later checks
     * report new posts without a request.
     */
    var hasNewAttention = false
    private val draftRepository = DraftRepository()
    private val repository = IndexRepository()
    var defaultTabId = -1L
    // 1: index feed, 2: attention feed, 3: recommended posts
    var feedType = 1
    /**
     * Set from the position value the recommended and attention responses return; index responses
     * reset it to the default of 1.
     */
    var listPosition = 1
    /**
     * Paging cursor for the attention and recommended feeds; an empty value means first page.
     */
    var cursor: String? = ""
    private val feedDb = FeedDBService()
    private val lastAttentionCtKey = "__last_attention_ct"
    private val emptyHint = "没有新动态啦，去团里看看吧"
    /**
     * Ten minutes in milliseconds.
     */
    val refreshInterval = 10 * 60 * 1000L
    val logTag = "NewAttentionPost"

    fun loadNewAttentionPost(
        call: suspend (Boolean) -> Unit,
        fromPage: String?,
        curPage: String,
        isRefreshMember: Boolean = false,
    ) {
        viewModelScope.launch {
            try {
                // A pending unseen result is reported at once, skipping both the throttle and the
                // network.
                if (hasNewAttention) {
                    call(true)
                    return@launch
                }
                Logger.i(logTag, System.currentTimeMillis() - lastRefreshTime)

                // Unless the caller forces a member refresh, a check within ten minutes of the
                // last one is dropped; the callback is never invoked for it.
                if (!isRefreshMember && System.currentTimeMillis() - lastRefreshTime < refreshInterval){
                    return@launch
                }
                // User id 0 is treated as signed out; there is nothing to check.
                if (AccountHolder.getUserId() == 0L) {
                    return@launch
                }
                val requestParams = JSONObject()
                // Stamped before the request, so a failing request still counts toward the
                // throttle.
                lastRefreshTime = System.currentTimeMillis()
                val attrCount = repository.fetchLastAttrCt(requestParams)
                val lastCt = attrCount.optLong("last_ct", 0)
                Logger.i(logTag, "lastFirstPostCt" + getLastCt())
                Logger.i(logTag, "lastCt" + lastCt)
                // New posts exist when the server's latest attention timestamp is newer than the
                // stored one, e.g. server 1700 vs stored 1650 gives 50 > 0.
                if (lastCt - getLastCt() > 0) {
                    hasNewAttention = true
                    call(true)
                    Logger.i(logTag, " has New true")
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun loadMore(
        listener: DataListener<Post>,
        fromPage: String,
        curPage: String,
    ) {
        // Cancels the previous load so that only the latest request reports back.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val requestParams = JSONObject().apply {
                put("direction", "up")
                put("from_page", fromPage)
                put("cur_page", curPage)
            }
            checkMidIndexApi(
                requestParams,
                append = true,
                listener
            )
        }
    }

    fun loadRemote(
        listener: DataListener<Post>,
        fromPage: String,
        curPage: String,
        isAuto: Int = 0,
    ) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val requestParams = JSONObject().apply {
                put("direction", "down")
                put("from_page", fromPage)
                put("cur_page", curPage)
                put("auto_refresh", isAuto)
            }
            // A refresh always restarts paging from the first page.
            cursor = ""
            checkMidIndexApi(
                requestParams,
                append = false,
                listener
            )
        }
    }

    fun loadWithCache(
        listener: DataListener<Post>,
        fromPage: String,
        curPage: String,
    ) {
        viewModelScope.launch {
            // Written by indexAPI and recPostAPI after each non-empty response.
            val lastRefreshTime = AccountHolder.prefs.getLong("index_last_refresh", 0L)
            var autoRefreshTime = 86400000L

            try {
                MamaConfig.config?.let { config ->
                    autoRefreshTime = config.opt("auto_refresh_time_interval")?.let { (it as Int) * 1000L } ?: 86400000L
                }
            } catch (t: Throwable) {
                // keep the default interval
            }

            // A configured value of -1 becomes -1000 ms here and turns the forced refresh off.
            val forceRefresh =  autoRefreshTime != -1000L && (System.currentTimeMillis() - lastRefreshTime > autoRefreshTime)

            Logger.i("auto_fresh",
                "autoRefreshTime $autoRefreshTime" + "  +++ forceRefresh " + forceRefresh + " ")

        // Lets a cached attention feed be shown first: with feedType 2, the remote load below goes
        // through dispatchApi to getAttentionListFeeds.
        attentionMode = feedType == 2
            if (forceRefresh) {
                loadRemote(listener, fromPage, curPage, 1)
                return@launch
            }
            // The feed table is only consulted when useCache is set; otherwise the load always
            // goes to the network.
            val cachedFeeds = if (useCache) feedDb.getFeeds() else null
            if (cachedFeeds.isNullOrEmpty().not()) {
                // Scroll position saved by flushCacheImpl.
                val position = AccountHolder.prefs.getInt("index_position", 0)
                listener.onCacheLoaded(
                    position,
                    wrapper(cachedFeeds!!.map { it.post }),
                )
            } else {
                loadRemote(listener, fromPage, curPage, if (feedType== 2) 1 else 0)
            }
        }
    }

    /**
     * Internal callback between the fetchers and checkMidIndexApi; onSuccess carries the server's
     * position in its feedType parameter, along with the next cursor.
     */
    interface FeedListener<T> {
        fun onError(throwable: Throwable)
        fun onSuccess(list: List<T>, isAppend: Boolean, feedType: Int = 1, cursor: String? = null)
        fun onCacheLoaded(pos: Int, list: List<T>)
    }

    suspend fun checkMidIndexApi(
        requestParams: JSONObject,
        append: Boolean,
        listener: DataListener<Post>,
    ) {
        // Adapts FeedListener to the caller's DataListener and records the returned position and
        // cursor on the view model before passing the list on.
        val feedListener = object : FeedListener<Post> {
            override fun onError(throwable: Throwable) {
                listener.onError(throwable)
            }

            override fun onCacheLoaded(pos: Int, list: List<Post>) {
                listener.onCacheLoaded(pos, list)
            }

            override fun onSuccess(list: List<Post>, isAppend: Boolean, feedType: Int, cursor: String?) {
                listPosition = feedType
                this@IndexViewModel.cursor = cursor
                listener.onDataLoaded(list, isAppend)
            }
        }
        // With a stored session the request goes out at once; otherwise a guest login must succeed
        // first.
        if (AuthManager.loadAuth() != null) {
            Logger.d("check_mid", AccountHolder.getUserId())
            dispatchApi(requestParams, append, feedListener)
        } else {
            try {
                AuthManager.guestLogin(object : LoginListener {
                    override fun onError(throwable: Throwable) {
                        feedListener.onError(
                            NoConnectivityException(
                                "暂无推荐,稍后再试哦",
                                throwable,
                            ),
                        )
                    }

                    override fun onSuccess() {
                        // If login succeeds but no user id is set, no request is made and the
                        // listener receives no callback.
                        if (AccountHolder.getUserId() != 0L) {
                            // Runs in a new coroutine outside loadJob, so a later loadMore or
                            // loadRemote does not cancel it.
                            viewModelScope.launch {
                                Logger.d("check_mid", "AuthManager guestLogin" +
                                        "${AccountHolder.getUserId()}")
                                dispatchApi(requestParams, append, feedListener)
                            }
                        }
                    }
                })
            } catch (t: Throwable) {
                feedListener.onError(t)
            }
        }
    }

    fun clearFirstHomeKey() {
        // The handler runs when this thread's message queue next goes idle, so the caller must be
        // on a Looper thread.
        Looper.myQueue().addIdleHandler(ClearHomeTabHandler)
    }

    private object ClearHomeTabHandler : MessageQueue.IdleHandler {
        override fun queueIdle(): Boolean {
            Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name).edit().remove("key_first_home_page").apply()
            // Returning false removes the handler after one run.
            return false
        }
    }

    suspend fun dispatchApi(
        requestParams: JSONObject,
        append: Boolean,
        listener: FeedListener<Post>,
    ) {
        // Any feedType other than 1, 2 or 3 dispatches nothing and the listener gets no callback.
        when (feedType) {
            1 -> indexAPI(requestParams, append, listener)
            2 -> {
                // The attention feed pages by cursor instead of direction.
                requestParams.remove("direction")
                requestParams.put("cursor", this@IndexViewModel.cursor)
                if (attentionMode)
                    getAttentionListFeeds(append, listener)
                else
                    attentionPostApi(requestParams, append, listener)
            }
            3 -> recPostAPI(requestParams, append, listener)
        }
    }

    private suspend fun indexAPI(
        requestParams: JSONObject,
        append: Boolean,
        listener: FeedListener<Post>,
    ) {
        try {
            val feeds = repository.fetchIndex(requestParams)
            // An empty or null list is reported as an empty-result error, not as success.
            if (feeds?.list.isNullOrEmpty().not()) {
                Logger.d("auto_fresh",
                    System.currentTimeMillis())

                AccountHolder.prefs.edit().putLong("index_last_refresh",
                    System.currentTimeMillis()).apply()

                // Appended pages are passed through unchanged; a refreshed first page goes through
                // wrapper so a draft entry can lead it.
                if (append) {
                    listener.onSuccess(feeds!!.list!!, true)
                } else {
                    listener.onSuccess(wrapper(feeds!!.list!!), false)
                }
            } else {
                listener.onError(EmptyResultException("暂无推荐,稍后再试哦"))
            }
        } catch (cause: Throwable) {
            // Cancellation is rethrown so that a superseded load does not report an error.
            if (cause is CancellationException) throw cause
            cause.printStackTrace()
            // A connectivity failure keeps its type so the UI can tell it apart; every other
            // failure becomes an empty result.
            if (cause is NoConnectivityException) {
                listener.onError(NoConnectivityException("暂无推荐,稍后再试哦", cause))
            } else {
                listener.onError(EmptyResultException("暂无推荐,稍后再试哦"))
            }
        }
    }

    private suspend fun recPostAPI(
        requestParams: JSONObject,
        append: Boolean,
        listener: FeedListener<Post>,
    ) {
        try {
            val feeds = repository.fetchRecPost(requestParams)
            // Both guide records are written whenever the fetch returns, including when its list
            // is empty.
            GuideHelper.recordLocationDialogShown()
            GuideHelper.recordAppStoreGuideShown()
            if (feeds != null && !feeds.list.isNullOrEmpty()) {
                Logger.d("auto_fresh",
                    System.currentTimeMillis())

                AccountHolder.prefs.edit().putLong("index_last_refresh",
                    System.currentTimeMillis()).apply()
                if (append) {
                    listener.onSuccess(feeds.list!!, true, feeds.position, feeds.cursor)
                } else {
                    listener.onSuccess(
                        wrapper(feeds.list!!),
                        false,
                        feeds.position,
                        feeds.cursor,
                    )
                }
            } else {
                listener.onError(EmptyResultException(emptyHint))
            }
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            cause.printStackTrace()
            if (cause is NoConnectivityException) {
                listener.onError(NoConnectivityException("暂无推荐,稍后再试哦", cause))
            } else {
                listener.onError(EmptyResultException("暂无推荐,稍后再试哦"))
            }
        }
    }

    suspend fun attentionPostApi(
        requestParams: JSONObject,
        append: Boolean,
        listener: FeedListener<Post>,
    ) {
        try {
            val feeds = repository.fetchAttentionPost(requestParams)
            // Fetching the attention feed consumes the new-post flag that loadNewAttentionPost
            // raised.
            hasNewAttention = false
            if (feeds == null || feeds.list.isNullOrEmpty()) {
                firstPostCt = -1
                listener.onError(EmptyResultException("空空如也，快去关注团友吧！"))
                return
            }
            firstPostCt = feeds.list!!.firstOrNull()?.ct ?: 0L
            listener.onSuccess(feeds.list!!, append, feeds.position, feeds.cursor)
            // Computed for logging only.
            val autoRefresh = requestParams.optInt("auto_refresh",0) == 0 && requestParams.optString("cursor","").isEmpty()
            Logger.i(logTag, "auto_refresh--"+autoRefresh)

            // Only the first page, with an empty cursor, is stored per user with its cursor, so
            // getAttentionListFeeds can show it and resume paging from it.
            if (requestParams.optString("cursor","").isEmpty())
            {
                val feedItems = mutableListOf<FeedItem>()
                feeds.list?.forEach {
                    feedItems.add(
                        FeedItem(
                            "${it.id}${AccountHolder.getUserId()}", postType = 1,
                            post = it,
                            batch = 0,
                            memMidId = AccountHolder.getUserId()
                        )
                    )
                    }
                feedDb.addAttentionFeeds(feedItems, AccountHolder.getUserId())
                AccountHolder.prefs
                        .edit().putString("__ket_cursor_member_attr_cache"+AccountHolder.getUserId(), feeds.cursor).apply()
            }
            // Only a first page fetched without auto-refresh, while the attention tab is active,
            // marks the newest post as seen.
            if (requestParams.optInt("auto_refresh",0) == 0 && feedType == 2 && requestParams.optString("cursor","").isEmpty()) {
                setLastCt(firstPostCt)
            }
        } catch (cause: Throwable) {
            if (cause is CancellationException) throw cause
            cause.printStackTrace()
            if (cause is NoConnectivityException) {
                listener.onError(NoConnectivityException(cause))
            } else {
                listener.onError(EmptyResultException("空空如也，快去关注团友吧！"))
            }
        }
    }

    fun scheduleFlush(
        currentPosition: Int,
        list: List<Post>,
    ) {
        // Without useCache nothing is persisted, which matches loadWithCache ignoring the cache in
        // that case.
        if (useCache) {
            ThreadUtils.post { flushCacheImpl(currentPosition, list) }
        }
    }

    fun flushCacheImpl(
        currentPosition: Int,
        list: List<Post>,
    ) {
        // Read back by loadWithCache to restore the scroll position.
        AccountHolder.prefs.edit().putInt("index_position", currentPosition).apply()
        val cacheItems = mutableListOf<FeedItem>()
        // Keeps at most 80 posts around the current position. Drafts are skipped;
        // batch records each post's index in the list.
        if (list.size <= 80) {
            list.forEachIndexed { index, post ->
                if (post !is MamaDraft) {
                    cacheItems.add(
                        FeedItem(
                            "${post.id}",
                            postType = 0,
                            post = post,
                            batch = index
                        )
                    )
                }
            }
        } else {
            var findStart = -1
            var findEnd = -1
            if (list.isNotEmpty() && list.size > 80) {
                // Centres an 80-post window on the current position. With 200 posts at position
                // 10, the start clamps to 0 and the end grows to 80, giving 0 to 80. At position
                // 190 the range 150 to 230 is clipped to 200 and the start shifts back by 30,
                // giving 120 to 200.
                findStart = currentPosition - 40
                findEnd = currentPosition + 40

                if (findStart < 0) {
                    findStart = 0
                }

                if (findEnd - findStart < 80) {
                    findEnd = 80 - findStart
                }

                findEnd = if (findEnd > list.size) list.size else findEnd

                if (findEnd - findStart < 80 && findStart > 0) {
                    findStart -= 80 - (findEnd - findStart)
                }
                if (findStart < 0) {
                    findStart = 0
                }
            }
            // The list is copied so that the window and the loop work on a snapshot of the
            // caller's list.
            var cacheList = CopyOnWriteArrayList(list)

            if (cacheList.size > 80 && findStart != -1 && findEnd != -1 && findStart >= 0 && findEnd <= cacheList.size && findStart < findEnd) {
                cacheList = CopyOnWriteArrayList(cacheList.subList(findStart, findEnd))
            }
            // Here batch is the index inside the window, not in the full list.
            for (i in 0..min(cacheList.size, 80) - 1) {
                val post = cacheList[i]
                if (post is MamaDraft) continue
                cacheItems.add(
                    FeedItem(
                        "${post.id}",
                        postType = 0,
                        post = post,
                        batch = i
                    )
                )
            }
        }
        // Replaces the whole cached feed with this window.
        viewModelScope.launch {
            feedDb.replaceFeeds(cacheItems)
        }
    }

    fun getFirstHomeTabId(): Long {
        // A stored first-page choice of 1 or 2 overrides defaultTabId; -1 means no choice was
        // stored.
        return when (Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name).getInt("key_first_home_page", -1)) {
            1 -> Tab.TabId.TabIndex.id
            2 -> Tab.TabId.TabBible.id
            else -> resolveTabId()
        }
    }

    private fun resolveTabId(): Long {
        val tab = defaultTabId
        // Only ids 0 to 4 are accepted; the default -1, for example, falls back to the index tab.
        return if (0L > tab || 4L < tab) {
            Tab.TabId.TabIndex.id
        } else {
            tab
        }
    }

    fun getLastCt(): Long {
        // The preference key is per user, made of the user id, an underscore and
        // lastAttentionCtKey.
        return if (lastCt == 0L) AppConfig.getPreferences().getLong(AccountHolder.getUserId().toString() + "_" + lastAttentionCtKey, 0) else lastCt
    }

    fun setLastCt(long: Long) {
        // Persists first, then updates the in-memory copy.
        AppConfig.getPreferences().edit().putLong(AccountHolder.getUserId().toString() + "_" + lastAttentionCtKey,long)
                .apply()
        lastCt = long
    }

    // Puts a draft placeholder in front of the feed when there are saved drafts.
    suspend fun wrapper(list: List<Post>): List<Post> = withContext(Dispatchers.IO) {
        val drafts = draftRepository.getAllDrafts()
        if (!drafts.isNullOrEmpty()) {
            val result = ArrayList<Post>()
            result.add(MamaDraft())
            result.addAll(list)
            result
        } else {
            list
        }
    }

    override fun onCleared() {
        super.onCleared()
        loadJob?.cancel()
    }

    fun getAttentionListFeeds(isMore: Boolean, listener: FeedListener<Post>) {
        viewModelScope.launch {
            try {
                val cacheList = feedDb.getAttentionFeeds(AccountHolder.getUserId())
                // The cursor saved with the stored first page is reused; if none was saved, the
                // oldest cached post's creation time serves as the cursor.
                cursor = AccountHolder.prefs.getString("__ket_cursor_member_attr_cache"+AccountHolder.getUserId(), "")
                if (cursor.isNullOrEmpty())
                {
                    if (cacheList != null && cacheList.isNotEmpty())
                        cursor = cacheList.last().post.ct.toString()
                }
                Logger.d("attr_list", "cursor" + this@IndexViewModel.cursor)
                attentionMode = false
                if (cacheList != null && cacheList.isNotEmpty()) {
                    // Shown at position 0, newest first.
                    listener.onCacheLoaded(0, cacheList.map { it.post }.sortedWith(PostTimeComparator()))
                } else {
                    listener.onError(EmptyResultException("空空如也，快去关注团友吧！"))
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
    /**
     * Arguments are swapped so that larger creation times sort first, giving newest-first order.
     */
    private class PostTimeComparator : Comparator<Post> {
        override fun compare(o1: Post, o2: Post): Int {
            return compareValues(o2.ct, o1.ct)
        }
    }

}
