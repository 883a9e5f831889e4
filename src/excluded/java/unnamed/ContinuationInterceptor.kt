/*
 * Lets a continuation interceptor sit in a coroutine context under the Key companion, where
 * implementations wrap continuations and later release them. get and minusKey let a polymorphic
 * AbstractCoroutineContextKey match this element as well as Key.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface ContinuationInterceptor : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>
    public fun releaseInterceptedContinuation(continuation: Continuation<*>)

    @Suppress("UNCHECKED_CAST")
    public override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        /**
         * A plain key matches only when it is Key itself.
         */
        if (key !is AbstractCoroutineContextKey<*, *>) return if (ContinuationInterceptor.Key === key) this as E else null
        return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
    }

    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key !is AbstractCoroutineContextKey<*, *>) return if (ContinuationInterceptor.Key === key) EmptyCoroutineContext else this
        // The element is removed only if the sub-key both accepts this key and can cast this
        // element.
        return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
    }
}
