/*
 * Feeds a recommended-post list that is cached in a local table through dbService, and also pages
 * tag lists and a personal list from the repository. loadFirstData counts the cached rows. With no
 * rows it asks the server for posts and stores them below the lowest existing order; with rows it
 * goes through checkAuthAndLoad. That call logs in as a guest when the user id is 0, then fetches
 * fresh posts and stores a divider row plus the posts above the highest order. loadMore either
 * pages the table from offset loadedCount or asks the server, depending on dbEmpty. dbEmpty,
 * loadedCount and the stored listener are shared by every path, and most results reach the UI only
 * after a listener has been stored.
 */
package com.dorririo.matuan.ui.bible.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.storage.service.BibleDbService
import com.dorririo.matuan.ui.auth.api.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BibleConfig
import unnamed.BibleDataListener
import unnamed.BibleDividerItem
import unnamed.BibleFeedEntity
import unnamed.LoginListener
import unnamed.Logger
import unnamed.AccountHolder
import unnamed.MyBibleResult
import unnamed.PagedResult
import unnamed.TagModel

class BibleViewModel : ViewModel() {

    /**
     * Receives the recommended feed. The data list mixes Post objects with BibleDividerItem
     * entries, mode is a numeric code, and every call in this class passes 0 for hasMore.
     */
    interface LoadListener {
        fun onDataLoaded(data: List<Any>, mode: Int, hasMore: Int)

        fun onRecLoadError(e: Throwable)

        fun onFinish()
        fun onEndReached(isEndReached: Boolean)
    }

    private val repository = BibleRepository()
    /**
     * Holds the last PagedResult for each tagId, so loadMoreBibleList can continue from its
     * cursor; loadBibleList drops the entry before refetching.
     */
    private val pageCache = HashMap<Int, PagedResult<*>>()

    //"我的"列表的翻页游标
    private var bibleResult: MyBibleResult? = null
    /**
     * When true, loadMore asks the server instead of the table. getBibleFromServiceAfterCheck
     * returns at once while it is false.
     */
    private var dbEmpty = false
    private var listener: LoadListener? = null
    /**
     * Offset of the next table page. It also counts rows written by the server paths. For example,
     * a refresh with 10 posts adds 1 for the divider row and 10 for the posts, so the next page
     * starts 11 rows further on.
     */
    private var loadedCount = 0
    private var markedUserId = 0L

    //记录当前选中的tag
    var lastPosition = -1
    /**
     * pageSize is the number of rows read per table page, maxSize caps the table size in
     * deleteOverBiblePost, and tempId is the gid of the divider row.
     */
    private val pageSize = 20
    private val maxSize = 500
    private val tempId = -10L
    private val logTag = "RecBibles"
    private var dbService = BibleDbService()

    /**
     * Copies the config pages into a new list and appends one extra TagModel(true), giving
     * pages.size + 1 tags. If pages is null, the !! throws, and the catch sends that error to
     * failCall.
     */
    fun loadData(call: suspend (BibleConfig, List<TagModel>) -> Unit, failCall: suspend (Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                val config = repository.getBibleConfig()

                val tagList = arrayListOf<TagModel>()
                val size = config.pages?.size!!
                for (i in 0 until size) {
                    tagList.add(config.pages!![i])
                }
                tagList.add(TagModel(true))

                call(config, tagList)

            } catch (e: Throwable) {
                failCall(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * A non-append call restarts at offset 0. The page is read on IO, and loadedCount grows by its
     * size before delivery, so the next append continues after these rows.
     */
    fun getBibleFromdataBase(isAppend: Boolean) {
        if (!isAppend) {
            loadedCount = 0
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val list = dbService.getBibleFeeds(loadedCount, pageSize)
                Logger.d(logTag, "offset${loadedCount}page$pageSize")
                loadedCount += list!!.size
                val reslist = ArrayList<Any>()
                list.forEach {
                    Logger.d(logTag, "getBibleFromdataBase${it.post?.member?.name}_${it.order}")

                    // Rows with no post, such as the divider row written by
                    // loadFirstDataRefreshAfterCheck, become BibleDividerItem entries.
                    reslist.add(it.post ?: BibleDividerItem())
                }
                // bible_is_fresh is written only by loadFirstDataRefreshAfterCheck when isFresh is
                // true. An empty page after that reports the end; otherwise the table is treated
                // as empty and the server is asked instead.
                val notFirst =
                    Mama.getPreferences(MamaSharedPreferences.Usage.name)
                        .getBoolean("bible_is_fresh", false)
                if (reslist.isEmpty()) {
                    //数据库为空打开APP，非首次时
                    if (notFirst) {
                        withContext(Dispatchers.Main) {
                            listener?.onEndReached(true)
                        }
                        return@withContext
                    } else {
                        //首次打开APP
                        dbEmpty = true
                        getBibleFromService(isAppend, false)
                        return@withContext
                    }
                }
                withContext(Dispatchers.Main) {
                    listener?.onDataLoaded(reslist, if (isAppend) 2 else 1, 0)
                }
            }

        }
    }

    /**
     * Trims the lowest-order rows so that the current count plus the incoming size stays within
     * maxSize. For example, count 490 with size 20 gives 490 > 480, so the 10 lowest-order rows
     * are deleted.
     */
    suspend fun deleteOverBiblePost(size: Int) = withContext(Dispatchers.IO) {
        val count = dbService.getCount()
        if (count > maxSize - size) {
            Logger.d(logTag, "deleteOverBiblePost $maxSize")
            val list = dbService.getMinOrderList(count - (maxSize - size))
            list?.forEach {
                Logger.d(logTag, "deleteOverBiblePost ${it.post?.member?.name}_${it.order}")
                // The key is rebuilt from the row's own mid and gid, so rows stored under another
                // user id are still matched.
                dbService.deleteSingle(buildMidPidKey(it.mid, it.gid), it.mid)
            }
        }
    }

    /**
     * Fetches the first page for a tag with an empty cursor. A null list is reported as
     * EmptyResultException; otherwise the result is cached and hasNext is hasMore == 1.
     */
    fun loadBibleList(tag: TagModel, call: suspend (hasNext: Boolean, tag: TagModel) -> Unit, listener: BibleDataListener<Post>) {
        viewModelScope.launch {
            try {
                pageCache.remove(tag.tagId)
                val newBibleResult = repository.fetchBibleList(tag.tagId, "")
                val list = newBibleResult.list
                if (list == null) {
                    listener.onError(EmptyResultException())
                } else {
                    pageCache[tag.tagId] = newBibleResult
                    lastPosition = tag.tagId
                    listener.onDataLoaded(list, false)
                    call(newBibleResult.hasMore == 1, tag)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
                listener.onError(e)
            }
        }
    }

    /**
     * Continues from the cached cursor for this tag, or from an empty cursor if none is cached.
     * The new result replaces the cached one.
     */
    fun loadMoreBibleList(tag: TagModel, call: suspend (hasNext: Boolean) -> Unit, listener: BibleDataListener<Post>) {
        viewModelScope.launch {
            try {
                val newBibleResult = repository.fetchBibleList(tag.tagId, pageCache[tag.tagId]?.cursor
                    ?: "")

                if (newBibleResult.list == null) {
                    listener.onError(EmptyResultException())
                } else {
                    pageCache[tag.tagId] = newBibleResult
                    lastPosition = tag.tagId

                    listener.onDataLoaded(newBibleResult.list!!, true)
                    call(newBibleResult.hasMore == 1)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
                listener.onError(e)
            }
        }
    }

    /**
     * Clears the stored cursor first, so a failed first page leaves no old cursor for
     * loadMyMoreBibleList. Here hasNext comes from status == 1, not from hasMore.
     */
    fun loadMyBibleList(call: suspend (hasNext: Boolean, offset: Int, limit: Int) -> Unit, listener: BibleDataListener<Post>) {
        viewModelScope.launch {
            try {
                bibleResult = null
                val newBibleResult = repository.fetchMyBibleList("")

                if (newBibleResult.list == null) {
                    listener.onError(EmptyResultException())
                } else {
                    bibleResult = newBibleResult
                    listener.onDataLoaded(newBibleResult.list!!, false)
                    call(newBibleResult.status == 1, newBibleResult.offset, newBibleResult.limit)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
                listener.onError(e)
            }
        }
    }

    /**
     * Uses the cursor from the last successful "my" page, or an empty cursor if there is none.
     */
    fun loadMyMoreBibleList(call: suspend (hasNext: Boolean) -> Unit, listener: BibleDataListener<Post>) {
        viewModelScope.launch {
            try {
                val newBibleResult = repository.fetchMyBibleList(bibleResult?.cursor ?: "")

                if (newBibleResult.list == null) {
                    listener.onError(EmptyResultException())
                } else {
                    bibleResult = newBibleResult

                    listener.onDataLoaded(newBibleResult.list!!, true)
                    call(newBibleResult.status == 1)
                }

            } catch (e: Throwable) {
                e.printStackTrace()
                listener.onError(e)
            }
        }
    }

    /**
     * Does nothing when no listener is stored.
     */
    fun notifyFinish() {
        listener?.onFinish()
    }

    fun refreshIfExpired(listener: LoadListener?) {
        // markedUserId holds the user id stored by markUserId. The reload runs only when
        // the current user differs from that id.
        if (markedUserId != AccountHolder.getUserId()) {
            // isFresh is false here, so dbEmpty and bible_is_fresh stay unchanged. A null listener
            // keeps the one already stored.
            checkAuthAndLoad(listener, false, false)
        }
    }

    /**
     * Stores the listener before any branch, because every later delivery reads the stored field.
     */
    fun loadFirstData(tag: TagModel, listener: LoadListener) {
        this.listener = listener
        if (dbEmpty) {
            getBibleFromService(false, false)
        } else {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    val count = dbService.getCount()
                    Logger.d(logTag, "loadFirstData${count}")
                    // An empty table on first load passes setIsNew = true, which forces the
                    // new-user request.
                    if (count == 0) {
                        dbEmpty = true
                        getBibleFromService(false, true)
                    } else {
                        dbEmpty = false
                        // Runs inside the IO block, but refreshData launches its own work in
                        // viewModelScope.
                        refreshData(listener)
                    }
                }
            }
        }
    }

    fun refreshData(listener: LoadListener?) {
        checkAuthAndLoad(listener, false, true)
    }

    /**
     * A non-null listener replaces the stored one. isFresh clears dbEmpty, so later loadMore calls
     * read the table. Login errors go to the listener parameter, which may be null, rather than to
     * the stored field.
     */
    fun checkAuthAndLoad(listener: LoadListener?, isOnlyAdd: Boolean, isFresh: Boolean) {
        if (listener != null) {
            this.listener = listener
        }
        val mid = AccountHolder.getUserId()

        if (isFresh) {
            dbEmpty = false
        }
        try {
            if (mid == 0L) {
                AuthManager.guestLogin(object : LoginListener {
                    override fun onError(throwable: Throwable) {
                        listener?.onRecLoadError(throwable)
                    }

                    override fun onSuccess() {
                        Logger.d("check_mid", "guestLogin" + AccountHolder.getUserId())
                        // Continues only after the guest login succeeds, so the fetch runs with a
                        // non-zero user id.
                        loadFirstDataRefreshAfterCheck(listener, isOnlyAdd, isFresh)
                    }

                })
            } else {
                loadFirstDataRefreshAfterCheck(listener, isOnlyAdd, isFresh)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            listener?.onRecLoadError(throwable)
        }
    }

    /**
     * Requests the new-user list when bible_is_new is unset or true, and resets lastPosition.
     * Delivery goes to the stored listener with mode 5 when isOnlyAdd is set and 3 otherwise. An
     * empty result is delivered as an empty list and nothing is written.
     */
    fun loadFirstDataRefreshAfterCheck(listener: LoadListener?, isOnlyAdd: Boolean, isFresh: Boolean) {
        viewModelScope.launch {
            try {
                val isNew = Mama.getPreferences(MamaSharedPreferences.Usage.name)
                    .getBoolean("bible_is_new", true)
                val newBibleResult = repository.getRecBibleList(if (isNew) 1 else 0)
                lastPosition = -1

                if (isFresh) {
                    Mama.getPreferences(MamaSharedPreferences.Usage.name)
                        .edit()
                        .putBoolean("bible_is_fresh", true)
                        .apply()
                }
                val reslist = ArrayList<Any>()
                if (newBibleResult.list.isNullOrEmpty()) {
                    this@BibleViewModel.listener?.onDataLoaded(reslist, if (isOnlyAdd) 5 else 3, 0)
                } else {
                    newBibleResult.list!!.forEach {
                        Logger.d(logTag, "loadFirstDataRefresh${it.member?.name}_${it.id}")
                        reslist.add(it)
                    }
                    // The divider closes the fresh posts in the UI list, and a matching row with a
                    // null post is stored in the table.
                    reslist.add(BibleDividerItem())
                    //先抛showtoast数据到UI层
                    withContext(Dispatchers.IO) {
                        // The divider row gets order max + 1, and the posts continue above it. For
                        // example, with max 7 the divider gets 8, and posts [A, B, C] are stored
                        // as C=9, B=10, A=11, so the first server post holds the highest order.
                        var maxOrder = dbService.getMAXOrder() + 1
                        dbService.insertFlag(
                            BibleFeedEntity(
                                tid = null,
                                gid = tempId,
                                mid = AccountHolder.getUserId(),
                                post = null,
                                order = maxOrder,
                                key = tempId.toString()
                            )
                        )
                        // Counts the divider row, so table paging skips it along with the posts
                        // added below.
                        loadedCount++
                        withContext(Dispatchers.Main) {
                            this@BibleViewModel.listener?.onDataLoaded(reslist, if (isOnlyAdd) 5 else 3, 0)
                        }
                        //写入数据库时，注意maxOrder需倒序
                        deleteOverBiblePost(newBibleResult.list!!.size)
                        val size = newBibleResult.list!!.size
                        val insertData = arrayListOf<BibleFeedEntity>()
                        for (i in 0 until size) {
                            val post = newBibleResult.list!![size - 1 - i]
                            if (post != null) {
                                insertData.add(
                                    BibleFeedEntity(
                                        tid = null,
                                        gid = post.id,
                                        mid = AccountHolder.getUserId(),
                                        post = post,
                                        order = ++maxOrder,
                                        key = buildUserPidKey(post.id)
                                    )
                                )
                            }
                        }
                        dbService.insertBiblePost(insertData)
                        loadedCount += newBibleResult.list?.size ?: 0
                    }
                }
                return@launch
            } catch (e: Throwable) {
                e.printStackTrace()
                this@BibleViewModel.listener?.onRecLoadError(e)
            }
        }
    }

    /**
     * Applies the same guest-login gate as checkAuthAndLoad, but reports errors to the stored
     * listener.
     */
    fun getBibleFromService(isAppend: Boolean, setIsNew: Boolean) {
        try {
            val mid = AccountHolder.getUserId()
            Logger.d("check_mid", "getBibleFromService" + AccountHolder.getUserId())

            if (mid == 0L) {
                AuthManager.guestLogin(object : LoginListener {
                    override fun onError(throwable: Throwable) {
                        listener?.onRecLoadError(throwable)
                    }

                    override fun onSuccess() {
                        Logger.d("check_mid", "guestLogin" + AccountHolder.getUserId())

                        getBibleFromServiceAfterCheck(isAppend, setIsNew)
                    }

                })
            } else {
                getBibleFromServiceAfterCheck(isAppend, setIsNew)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            listener?.onRecLoadError(throwable)
        }
    }

    /**
     * isFirst is read before launch. An empty result reports EmptyResultException when the flag is
     * true and the end of the list otherwise.
     */
    fun getBibleFromServiceAfterCheck(isAppend: Boolean, setIsNew: Boolean) {
        if (!dbEmpty) {
            return
        }
        val isFirst = Mama.getPreferences(MamaSharedPreferences.Usage.name)
            .getBoolean("bible_is_new", true)
        viewModelScope.launch {
            try {
                // Asks for the new-user list when called with setIsNew or when bible_is_new is
                // unset or true.
                val newBibleResult = repository.getRecBibleList(if (setIsNew || isFirst)
                    1
                else
                    0)
                lastPosition = -1
                if (newBibleResult.list == null || newBibleResult.list!!.size == 0) {
                    if (isFirst) {
                        listener?.onRecLoadError(EmptyResultException())
                    } else {
                        listener?.onEndReached(true)
                    }
                    return@launch
                } else {
                    loadedCount += newBibleResult.list?.size ?: 0
                    newBibleResult.list?.forEach {
                        Logger.d(logTag, "getBibleFromService${it.member?.name}_${it.id}")

                    }
                    // These posts are delivered without a divider, with mode 2 when appending and
                    // 1 otherwise.
                    listener?.onDataLoaded(newBibleResult.list!!, if (isAppend) 2 else 1, 0)
                }
                //判断翻页时是否达到上限，是则删除多余的
                deleteOverBiblePost(newBibleResult.list?.size ?: 0)
                //异步插入数据库
                withContext(Dispatchers.IO) {
                    // Orders count down from the current minimum, so server posts sit below all
                    // stored rows in server order. For example, min 1 with [A, B] gives A=0 and
                    // B=-1.
                    var maxOrder = dbService.getMinOrder()
                    val insertData = arrayListOf<BibleFeedEntity>()
                    newBibleResult.list?.forEach {
                        insertData.add(
                            BibleFeedEntity(
                                tid = null,
                                gid = it.id,
                                mid = AccountHolder.getUserId(),
                                post = it,
                                order = --maxOrder,
                                key = buildUserPidKey(it.id)
                            )
                        )
                    }
                    dbService.insertBiblePost(insertData)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                listener?.onRecLoadError(e)
            }
        }
    }

    /**
     * Uses the current user id, matching the mid field written with each row.
     */
    private fun buildUserPidKey(pid: Long): String {
        return "${AccountHolder.getUserId()}_$pid"
    }

    /**
     * Uses a given mid so that deletion can target rows written under any user.
     */
    private fun buildMidPidKey(mid: Long, pid: Long): String {
        return "${mid}_$pid"
    }

    /**
     * The source depends on dbEmpty: while it is false the next table page is read, and while it
     * is true the server is asked with isAppend set.
     */
    fun loadMore() {
        if (!dbEmpty) {
            getBibleFromdataBase(true)
        } else {
            getBibleFromService(true, false)
        }
    }

    /**
     * Launched on viewModelScope with no dispatcher switch in this method.
     */
    fun updateBibleFromDB(post: Post) {
        viewModelScope.launch {
            dbService.updateBiblePost(post)
        }
    }

    /**
     * Records the current user, so refreshIfExpired reloads only after the account changes.
     */
    fun markUserId() {
        markedUserId = AccountHolder.getUserId()
    }

    /**
     * Clears the in-memory state only; the table and the preference flags are left as they are.
     */
    fun reset() {
        bibleResult = null
        dbEmpty = false
        listener = null
        loadedCount = 0
        markedUserId = 0L
        lastPosition = -1
        pageCache.clear()
    }

    /**
     * Launched on viewModelScope with no dispatcher switch in this method.
     */
    fun deleteBibleFromDB(post: Post) {
        viewModelScope.launch {
            dbService.deleteBiblePost(post)
        }
    }

    /**
     * Same call as updateBibleFromDB: the post is passed to updateBiblePost inside viewModelScope.
     */
    fun updateBibleFromDb(post: Post) {
        viewModelScope.launch {
            dbService.updateBiblePost(post)
        }
    }
}
