package unnamed

import com.dorririo.matuan.api.entity.Post

/**
 * Publish progress of one draft, kept per draft in DraftProgressCache: start, percent done,
 * the created post, or the failure.
 */
interface ProgressListener {
    fun onStart()

    fun onProgress(progress: Int)

    fun onSuccess(post: Post)

    fun onError(throwable: Throwable)
}
