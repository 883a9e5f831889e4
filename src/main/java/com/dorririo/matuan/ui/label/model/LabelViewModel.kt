/*
 * Runs label requests through LabelRepository on viewModelScope and hands results to suspend
 * callbacks supplied by the caller; every method catches and prints failures, and several also
 * pass them to an error callback or listener. Recommended labels are kept in labels, together with
 * the last requested id, so getRecLabel can reuse or refetch them. Post paging keeps the last
 * PagedResult per sort type in postCache: loadPost clears that entry and starts with an empty
 * cursor, and loadMorePost continues from the stored cursor. Search paging keeps its cursor under
 * one fixed key in labelCache. Label history is a per-user string set of Label JSON in
 * preferences.
 */
package com.dorririo.matuan.ui.label.model

import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Label
import com.dorririo.matuan.api.entity.Post
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.AccountHolder
import unnamed.BaseViewModel
import unnamed.BibleDataListener
import unnamed.JsonMapper
import unnamed.Logger
import unnamed.PagedResult
import unnamed.SearchLabel
import unnamed.SquareItem
import kotlin.math.min

class LabelViewModel : BaseViewModel() {

    /**
     * Full recommended list from the last successful fetch; null means nothing has been fetched
     * yet.
     */
    private var labels: List<Label>? = null
    private val repository = LabelRepository()
    /**
     * Keyed by sortType; the stored result's cursor is where the next loadMorePost for that sort
     * type starts.
     */
    private val postCache = HashMap<String, PagedResult<*>>()
    /**
     * Written only under the key "labelFragment", so all searches share one cursor.
     */
    private val labelCache = HashMap<String, PagedResult<*>>()
    /**
     * Holds the coroutine most recently launched by loadPost or loadMorePost; a new call
     * overwrites it without cancelling the previous one.
     */
    private var job: Job? = null
    /**
     * -1 marks that fetchRecLabels has never been called, and getRecLabel then skips refetching.
     */
    private var currentLabelId: Long = -1

    fun createLabel(
        label: String,
        call: suspend (it: Label) -> Unit,
        error: suspend (it: Throwable) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // The call callback runs inside the try, so an exception it throws is also routed
                // to error.
                val result = repository.createLabel(label = label)
                return@launch call(result)
            } catch (e: Throwable) {
                e.printStackTrace()
                return@launch error(e)
            }
        }
    }

    fun fetchLabelDetail(
        labelId: Long,
        call: suspend (it: Label) -> Unit,
        error: suspend (it: Throwable) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val result = repository.fetchLabelDetail(lid = labelId)
                return@launch call(result)
            } catch (e: Throwable) {
                e.printStackTrace()
                return@launch error(e)
            }
        }
    }

    fun fetchLabelSquareList(
        call: suspend (it: List<SquareItem>?) -> Unit,
        error: suspend (it: Throwable) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val result = repository.fetchLabelSquareList()
                return@launch call(result.items)
            } catch (e: Throwable) {
                e.printStackTrace()
                return@launch error(e)
            }
        }
    }

    fun fetchRecLabels(
        tid: Long,
        call: suspend (list: List<Label>?) -> Unit,
        error: suspend (throwable: Throwable) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Set before the request, so getRecLabel can retry with this id even if this fetch
                // fails.
                currentLabelId = tid
                val result = repository.fetchRecLabels(tid = tid)
                labels = result.list
                val temp = ArrayList<Label>()
                result.list?.let {
                    // Passes at most five labels to the caller, while the full list stays in
                    // labels: 8 labels give subList(0, 5), 3 give subList(0, 3), and an empty list
                    // gives nothing.
                    temp.addAll(it.subList(0, min(5, labels?.size ?: 0)))
                }
                return@launch call(temp)
            } catch (e: Throwable) {
                e.printStackTrace()
                return@launch error(e)
            }
        }
    }

    fun getRecLabel(call: suspend (list: List<Label>?) -> Unit) {
        viewModelScope.launch {
            try {
                // A cached list is returned without a request. Failures are only printed, and call
                // is not invoked.
                if (labels != null) {
                    return@launch call(labels)
                }
                if (currentLabelId == -1L) {
                    return@launch
                }
                val result = repository.fetchRecLabels(currentLabelId)
                labels = result.list
                return@launch call(labels)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun loadHistory(call: suspend (list: List<Label>?) -> Unit) {
        viewModelScope.launch {
            try {
                // A missing set for this user leaves temp empty, so call receives an empty list.
                val labels = Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name).getStringSet(
                    "__key_publish_label_history${AccountHolder.getUserId()}",
                    null
                )
                val temp = ArrayList<Label>()
                labels?.forEach {
                    Logger.d("history_label", it)
                    // One entry that cannot be parsed aborts the whole load through the catch, and
                    // call is never invoked.
                    temp.add(JsonMapper.fromJson(it, Label::class.java))
                }
                temp.sortWith(LabelHistoryComparator)
                return@launch call(temp)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun cancelJob() {
        job?.cancel()
    }

    fun loadMorePost(
        labelId: Long,
        sortType: String,
        call: suspend (next: Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        job = viewModelScope.launch {
            try {
                // With no cached entry the cursor is empty, which is the same request loadPost
                // makes for the first page.
                val cursor = postCache[sortType]?.cursor ?: ""
                val result = repository.fetchPost(
                    labelId, cursor, sortType,
                    fromPage,
                    curPage
                )
                val list = result.list
                // A null list keeps the old cache entry, so the cursor does not advance. A
                // non-null empty list is still delivered as loaded.
                if (list == null) {
                    listener.onError(EmptyResultException("没有更新数据"))
                } else {
                    postCache[sortType] = result
                    // The hasMore flag is reported before the data, and true tells the listener
                    // that this page is appended.
                    call(result.hasMore == 1)
                    listener.onDataLoaded(list, true)
                }
                Logger.i("LabelViewModel", JsonMapper.toJson(result))
            } catch (e: Throwable) {
                e.printStackTrace()
                return@launch listener.onError(e)
            }
        }
    }

    fun loadPost(
        tip: Long, sortType: String,
        call: suspend (it: Boolean) -> Unit,
        listener: BibleDataListener<Post>,
        fromPage: String,
        curPage: String
    ) {
        job = viewModelScope.launch {
            try {
                // The old cursor is dropped first, so a later loadMorePost starts over even if
                // this refresh fails.
                postCache.remove(sortType)
                val result = repository.fetchPost(tip, "", sortType,
                    fromPage,
                    curPage)
                // Unlike loadMorePost, an empty list here is also reported as an error and leaves
                // the cache cleared.
                if (result.list.isNullOrEmpty()) {
                    listener.onError(EmptyResultException("没有更新数据"))
                } else {
                    postCache[sortType] = result
                    call(result.hasMore == 1)
                    // The false flag marks this as a fresh first page rather than an appended one.
                    result.list?.let { listener.onDataLoaded(it, false) }
                }
                Logger.i("LabelViewModel", JsonMapper.toJson(result))
            } catch (e: Throwable) {
                e.printStackTrace()
                return@launch listener.onError(e)
            }
        }
    }

    fun searchLabel(label: String, call: suspend (hasMore: Boolean, labels: List<SearchLabel>?) -> Unit) {
        viewModelScope.launch {
            try {
                labelCache.remove(label)
                val result = repository.searchLabel(label, "")
                // Replaces the previous search's cursor, so searchMore continues from this result.
                labelCache["labelFragment"] = result
                call(result.hasMore == 1, result.list)
            } catch (e: Throwable) {
                // There is no error callback here, so a failed search only prints and call is not
                // invoked.
                e.printStackTrace()
            }
        }
    }

    fun searchMore(label: String,
                   call: suspend (hasMore: Boolean, labels: List<SearchLabel>?) -> Unit,
                   error: suspend (Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                // Without a prior search the cursor is empty, and this fetches the first page.
                val cursor = labelCache["labelFragment"]?.cursor ?: ""
                val result = repository.searchLabel(label, cursor)
                labelCache["labelFragment"] = result
                call(result.hasMore == 1, result.list)
            } catch (e: Throwable) {
                e.printStackTrace()
                error(e)
            }
        }
    }

    /**
     * Asks the repository which stored history labels are still valid and rewrites the stored set
     * with only those labels. When none match, the stored set becomes empty.
     */
    fun validLabelHistory() {
        viewModelScope.launch {
            try {
                val labels = Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name).getStringSet(
                    "__key_publish_label_history${AccountHolder.getUserId()}",
                    null
                )
                val temp = ArrayList<Label>()
                labels?.forEach {
                    temp.add(JsonMapper.fromJson(it, Label::class.java))
                }
                val result = repository.validLabel(temp)
                val labelService = HashSet<String>()
                temp.forEach {
                    // Matching uses Label equality against the returned list, and a null list
                    // keeps nothing.
                    if (result.list?.contains(it) == true) {
                        labelService.add(JsonMapper.toJson(it))
                    }
                }
                Logger.d("validLabelHistory", "labelService${labelService}")
                // The write happens only after validation succeeds, so a failed request leaves the
                // stored history as it was.
                Mama.AppHost.getPreferences(MamaSharedPreferences.Usage.name).edit()
                    .putStringSet(
                        "__key_publish_label_history${AccountHolder.getUserId()}",
                        labelService
                    ).apply()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
