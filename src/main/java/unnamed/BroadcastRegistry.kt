package unnamed

import android.content.Context

/**
 * The contexts that registered for the app's broadcasts. Each registration is reported to its
 * listener with its index and the number of registrations so far.
 */
object BroadcastRegistry {

    private val registered = ArrayList<Context>()

    @Synchronized
    fun register(context: Context, listener: (Int, Int) -> Unit) {
        registered.add(context.applicationContext ?: context)
        listener(registered.size - 1, registered.size)
    }
}
