/*
 * Runs post actions (loading details, reporting, deleting, liking, collecting, reacting) inside
 * viewModelScope and hands each one to PostRepository, so the work stops when the view model's
 * scope is cancelled. Results come back in two styles: some methods forward PostDetailCallback
 * objects to the repository, and others wrap the repository's suspend calls in try/catch and call
 * the caller's suspend lambdas. The like, cancel-like, disgust and feel methods return nothing to
 * the caller. Local storage of collected posts goes through BibleDaoManager instead of the
 * repository.
 */
package com.dorririo.matuan.ui.post.model

import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.EmptyResultException
import com.dorririo.matuan.api.entity.Post
import com.dorririo.matuan.api.entity.PostDetail
import com.dorririo.matuan.ui.bible.model.BibleDaoManager
import kotlinx.coroutines.launch
import unnamed.AttLikeResult
import unnamed.BaseViewModel
import unnamed.CollectResult
import unnamed.PostDetailCallback

class PostViewModel : BaseViewModel() {

    private val repository = PostRepository()

    private var bibleDaoManager = BibleDaoManager()

    fun postDetail(pid: Long, from: String, topRid: Long?, listener: PostDetailCallback<PostDetail>) {
        viewModelScope.launch {
            repository.fetchPostDetail(pid, from, topRid, object : PostDetailCallback<PostDetail> {
                override fun onSuccess(t: PostDetail) {
                    // A fetch that succeeds but has a null post is turned into a failure with
                    // EmptyResultException. So listener.onSuccess is only called when t.post was
                    // non-null at that moment.
                    t.post?.let {
                        listener.onSuccess(t)
                    } ?: let {
                        listener.onFailure(EmptyResultException("贴子不存在"))
                    }
                }

                // The stack trace is printed here and the same throwable is then passed on
                // unchanged.
                override fun onFailure(throwable: Throwable) {
                    throwable.printStackTrace()
                    listener.onFailure(throwable)
                }
            })
        }
    }

    fun postDisgust(pid: Long, tid: Long, reason: Int) {
        viewModelScope.launch {
            repository.postDisgust(pid, tid, reason)
        }
    }

    /**
     * call runs only after repository.postReport returns without throwing. A Throwable from either
     * the repository or call itself is sent to error, so error can run after call has started.
     */
    fun postReport(pid: Long, reason: String, call: suspend () -> Unit, error: suspend (e: Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                repository.postReport(pid, reason)
                call()
            } catch (e: Throwable) {
                error(e)
            }
        }
    }

    /**
     * This works like postReport, except the failure is also printed before error is called.
     */
    fun postDelete(pid: Long, call: suspend () -> Unit, error: suspend (e: Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                repository.postDelete(pid)
                call()
            } catch (e: Throwable) {
                e.printStackTrace()
                error(e)
            }
        }
    }

    /**
     * A null fromPage or curPage reaches the repository as an empty string, for example fromPage =
     * null sends "". postAttLikeCancel, postLike, postCancelLike and postCollect map these values
     * the same way.
     */
    fun postAttLike(pid: Long, AttType: String, fromPage: String?, curPage: String?, call: suspend (result: AttLikeResult) -> Unit, error: suspend (Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                val result = repository.postAttLike(pid, AttType, fromPage ?: "", curPage ?: "")
                call(result)
            } catch (e: Throwable) {
                error(e)
            }
        }
    }

    fun postAttLikeCancel(pid: Long, fromPage: String?, curPage: String?, call: suspend (result: AttLikeResult) -> Unit, error: suspend (Throwable) -> Unit) {
        viewModelScope.launch {
            try {
                val result = repository.postCancelAttLike(pid, fromPage ?: "", curPage ?: "")
                call(result)
            } catch (e: Throwable) {
                error(e)
            }
        }
    }

    /**
     * Neither success nor failure is reported, so the caller cannot tell whether the like was
     * stored.
     */
    fun postLike(pid: Long, fromPage: String?, curPage: String?) {
        viewModelScope.launch {
            repository.postLike(pid, fromPage ?: "", curPage ?: "")
        }
    }

    fun postCancelLike(pid: Long, fromPage: String? = null, curPage: String? = null) {
        viewModelScope.launch {
            repository.postCancelLike(pid, fromPage ?: "", curPage ?: "")
        }
    }

    /**
     * The CollectResult is dropped. call(null) means success and call(throwable) means failure,
     * and both come through the repository's callback object rather than a try/catch.
     */
    fun postCollect(pid: Long, fromPage: String?, curPage: String?, call: (e: Throwable?) -> Unit) {
        viewModelScope.launch {
            repository.postCollect(pid, object : PostDetailCallback<CollectResult> {
                override fun onSuccess(t: CollectResult) {
                    call(null)
                }

                override fun onFailure(throwable: Throwable) {
                    throwable.printStackTrace()
                    call(throwable)
                }
            }, fromPage ?: "", curPage ?: "")
        }
    }

    /**
     * One lambda covers both outcomes: it gets null after postCancelCollect returns, or the caught
     * Throwable if it fails.
     */
    fun postCancelCollect(pid: Long, call: suspend (e: Throwable?) -> Unit) {
        viewModelScope.launch {
            try {
                repository.postCancelCollect(pid)
                call(null)
            } catch (e: Throwable) {
                call(e)
            }
        }
    }

    fun feelLike(pid: Long, cid: Long) {
        viewModelScope.launch {
            repository.postFeelLike(pid, cid)
        }
    }

    fun feelCancelLike(pid: Long, cid: Long) {
        viewModelScope.launch {
            repository.postFeelCancelLike(pid, cid)
        }
    }

    /**
     * 根据 isDelete 删除或更新数据库中的收藏动态数据
     */
    fun updatePostBibleDatabase(post: Post,isDelete:Boolean) {
        // When isDelete is true the post is removed from the collected-post storage; when it is
        // false the stored copy is rewritten from post.
        viewModelScope.launch {
            if (isDelete){
                bibleDaoManager.deleteBiblePost(post)
            }else{
                bibleDaoManager.updateBiblePost(post)
            }
        }
    }

    fun release() {

    }
}
