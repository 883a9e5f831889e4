/*
 * Process-wide maps from a draft id to its last progress value and to a weakly held listener.
 * getProgress returns 0 for unknown ids, and getListener returns null once the listener has been
 * collected.
 */
package unnamed

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object DraftProgressCache {
    private val lastProgress = ConcurrentHashMap<Long, Int>()
    private val listeners = ConcurrentHashMap<Long, WeakReference<ProgressListener>>() // 关键：弱引用

    fun clear() {
        lastProgress.clear()
        listeners.clear()
    }

    fun getProgress(draft: Draft): Int {
        return lastProgress[draft.id] ?: 0
    }

    fun getListener(draft: Draft): ProgressListener? {
        return listeners[draft.id]?.get()
    }

    fun setListener(draft: Draft, listener: ProgressListener) {
        listeners[draft.id] = WeakReference(listener)
        // A draft with status 1 gets an immediate progress callback of 0 when its listener is
        // registered.
        if (draft.status == 1) {
            listener.onProgress(0)
        }
    }
}
