/*
 * Adapts a coroutine dispatcher to Executor by dispatching each Runnable with an empty coroutine
 * context.
 */
package unnamed

import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

internal class DispatcherExecutor : Executor {
    /**
     * Must be assigned before execute or toString runs, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dispatcher: CoroutineDispatcher

    override fun execute(command: Runnable) {
        this.dispatcher.dispatch(EmptyCoroutineContext, command)
    }

    override fun toString(): String =dispatcher.toString()
}
