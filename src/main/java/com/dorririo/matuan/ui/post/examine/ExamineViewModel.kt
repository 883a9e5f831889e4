/*
 * Runs review requests in viewModelScope, so they are tied to the view model's lifetime. Loading
 * keeps a single job and cancels any earlier fetch, then reports through a PostListListener.
 * Submitting launches on its own and reports through two suspend lambdas.
 */
package com.dorririo.matuan.ui.post.examine

import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.EmptyResultException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.BaseViewModel
import unnamed.PostListListener

class ExamineViewModel : BaseViewModel() {
    private var loadJob: Job? = null

    private val repository = ExamineRepository()

    fun loadRemote(listener: PostListListener) {
        // Cancelling the previous job means only the latest batch reaches its listener.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                // The request body is an empty JSON object.
                val result = repository.fetchPosts(JSONObject())
                listener.onSuccess(result)
            } catch (exception: Throwable) {
                // A cancelled job is rethrown so it ends without reporting an error. Any other
                // failure reaches the listener as EmptyResultException with a fixed message; the
                // original cause is only printed.
                if (exception is CancellationException) throw exception
                exception.printStackTrace()
                listener.onError(EmptyResultException("没有更多贴子了"))
            }
        }
    }

    /**
     * Sends pid and status, then passes the record's assess count to call. Failures go to error as
     * they are. The job is not kept, so repeated submits can run at the same time.
     */
    fun submit(pid: Long, status: Int, call: suspend (Int) -> Unit, error: suspend (Throwable) -> Unit) {

        viewModelScope.launch {
            try {
                val par = JSONObject()
                par.put("pid", pid)
                par.put("status", status)

                val record = repository.submitReview(par)
                call(record.getAssessCnt())
            } catch (exception: Throwable) {
                exception.printStackTrace()
                error(exception)
            }
        }
    }

}
