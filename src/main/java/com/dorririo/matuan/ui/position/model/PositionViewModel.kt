/*
 * Loads city posts page by page and caches the last PagedResult per city code, so the next page
 * continues from its cursor. loadPost starts over with an empty cursor and reports with false.
 * loadMorePost continues from the cached cursor and reports with true. Both pass hasMore == 1 to
 * requestResult before handing the list to the listener.
 */
package com.dorririo.matuan.ui.position.model

import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Post
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.BaseViewModel
import unnamed.BibleDataListener
import unnamed.JsonMapper
import unnamed.Logger
import unnamed.PagedResult

class PositionViewModel : BaseViewModel() {

    private val tag = "LabelViewModel"
    /**
     * This holds only the latest launch. A new load does not cancel the previous one.
     */
    private var job: Job? = null
    private val repository: PositionRepository = PositionRepository()
    /**
     * Only the cursor is read back. An entry is written only after a usable list arrives.
     */
    private val cache = hashMapOf<String, PagedResult<*>>()


    fun loadMorePost(
        cityCode: String,
        requestResult: suspend (Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String,
    ) {
        this.job = viewModelScope.launch {
            try {
                // With no cached page, this falls back to an empty cursor, the same as a fresh
                // load.
                val cursor = cache[cityCode]?.cursor ?: ""
                val result = repository.getPositionPostList(cityCode, cursor, fromPage, curPage)
                val datas = result.list
                // Only null counts as no data here. An empty list is still cached and delivered
                // with appended = true.
                if (datas == null) {
                    listener.onError(EmptyResultException("没有更新数据"))
                } else {
                    // The cache is stored before the callbacks run, so a load-more started from
                    // them sees the new cursor.
                    cache[cityCode] = result
                    requestResult(result.hasMore == 1)
                    listener.onDataLoaded(datas, true)
                }
                // The whole result is logged even when an error was reported.
                Logger.d(tag, JsonMapper.toJson(result))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                t.printStackTrace()
                listener.onError(t)
            }
        }
    }


    fun loadPost(
        cityCode: String,
        requestResult: suspend (Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String,
    ) {
        this.job = viewModelScope.launch {
            try {
                // The cursor is cleared before the request. After a failed refresh, loadMorePost
                // restarts from an empty cursor.
                cache.remove(cityCode)
                val result = repository.getPositionPostList(cityCode, "", fromPage, curPage)
                val datas = result.list
                // Unlike loading more, an empty first page is reported as an error. The cache
                // stays empty.
                if (datas.isNullOrEmpty()) {
                    listener.onError(EmptyResultException("没有更新数据"))
                } else {
                    cache[cityCode] = result
                    requestResult(result.hasMore == 1)
                    listener.onDataLoaded(datas, false)
                }
                Logger.d(tag, JsonMapper.toJson(result))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                t.printStackTrace()
                listener.onError(t)
            }
        }
    }


    fun cancelLoad() {
        // This cancels only the most recent load.
        this.job?.cancel()
    }

}
