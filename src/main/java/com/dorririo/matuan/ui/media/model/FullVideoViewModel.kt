/*
 * Loads pages of full-screen video posts through IndexRepository and passes each page or error to
 * a BibleDataListener. fetchVideoList sends a request only when the caller's flag is zero or above
 * the last accepted one and paging has not ended. Each successful page is cached, so the next
 * non-zero flag sends that page's cursor. Once a page comes back empty, nothing more loads until
 * reset is called.
 */
package com.dorririo.matuan.ui.media.model

import android.app.ContextProvider
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.ui.tabs.model.IndexRepository
import org.json.JSONObject
import unnamed.BibleDataListener
import unnamed.Logger
import unnamed.PagedResult
import unnamed.UniqIdHelper
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

class FullVideoViewModel : ViewModel() {
    /**
     * Last accepted flag; after flag 3, a call with flag 2 or 3 is only logged, while flag 0 still
     * passes.
     */
    private var lastFlag = 0
    var fresh = false
      private set
    var cacheKey = "full_video"
      private set
    var repository = IndexRepository()
      private set
    /**
     * Holds at most the latest page under cacheKey, and the entry is removed once its cursor is
     * read.
     */
    private val pageCache: HashMap<String, PagedResult<*>> = HashMap()
    private var hasMore = true
    fun reset() {
        fresh = true
        hasMore = true
        lastFlag = 0
        pageCache.clear()
    }

    fun fetchVideoList(from: String, rootPid: Long, listener: BibleDataListener<Post>, currentFlag : Int) {
        fresh = false
        if ((currentFlag == 0 || currentFlag > lastFlag) && hasMore) viewModelScope.launch {
            try {
                JSONObject().run{
                    // A non-zero flag continues from the cursor of the previously loaded page
                    val cursor = if(currentFlag != 0) pageCache[cacheKey]?.cursor.orEmpty().also { pageCache.remove(cacheKey) } else ""
                    // Set before the request, so a failed fetch still blocks a retry with the same
                    // non-zero flag.
                    lastFlag = currentFlag
                    put("relative_type", from)
                    put("cursor",cursor)
                    put("pid_root", rootPid)
                    put("direction", "up")
                    put("uniq_id", UniqIdHelper.getInstance().getUniqId(ContextProvider.get()))
                    var result: PagedResult<Post>? =
                        repository.fetchFullVideo(this)
                    if (null != result && (result.list?.isNotEmpty() == true)) {
                        pageCache[cacheKey] = result
                        listener.onDataLoaded(result.list!!, true)
                    } else {
                        // A null or empty page ends paging, and only reset sets this back to true.
                        hasMore = false
                        listener.onError(EmptyResultException())
                    }
                }
            } catch (e: Exception) {
                listener.onError(e)
            }
        } else Logger.d(
            cacheKey,
            "fetchVideoList currentFlag" + currentFlag
        )
    }
}
