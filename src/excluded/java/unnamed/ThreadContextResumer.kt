/*
 * Continuation wrapper that resumes its delegate with the delegate context's thread-context
 * elements installed, using kotlinx.coroutines internal helpers, which is why visibility checks
 * are suppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

class ThreadContextResumer<T>(
    context: CoroutineContext,
    continuation: Continuation<in T>
) : ContextCoroutine<T>(context, continuation) {
    // Resumes the delegate with its context's thread state installed
    override fun onResult(state: Any?) {
        val result = recoverResult(state, delegate)
        val context = delegate.context
        val oldValue = updateThreadContext(context, null)
        try {
            delegate.resumeWith(result)
        } finally {
            // Runs in finally, so the saved thread state comes back even if the delegate throws.
            restoreThreadContext(context, oldValue)
        }
    }
}
