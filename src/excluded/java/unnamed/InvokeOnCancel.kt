/*
 * Cancellation handler that runs onCancel at most once: INVOKED_UPDATER flips _invoked from 0 to 1
 * atomically, and only the caller that wins the flip runs the callback.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class InvokeOnCancel(
    job: Entry,
    @JvmField val onCancel: (Throwable?) -> Unit
) : BaseEntryAdapter<Entry>(job) {
    /**
     * Must stay a volatile Int named _invoked, because the updater finds the field by that name.
     */
    @Volatile
    private var _invoked = 0
    override fun invoke(cause: Throwable?) {
        if (INVOKED_UPDATER.compareAndSet(this, 0, 1)) {
            onCancel(cause)
        }
    }
    override fun toString() = "InvokeOnCancelling[${className()}@${identityHashHex()}]"

    companion object {
        @JvmField
        val INVOKED_UPDATER: AtomicIntegerFieldUpdater<InvokeOnCancel> =
                AtomicIntegerFieldUpdater.newUpdater(InvokeOnCancel::class.java, "_invoked")
    }
}
