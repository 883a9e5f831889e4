/*
 * Holds an enabled flag and tells every registered observer whenever enable or disable is called.
 * Observers are notified in the order they were added, even when the flag does not change.
 */
package unnamed

import java.util.LinkedList

class ObservableState {
    interface Observer  {
        fun onEnabled()
        fun onDisabled()
    }

    private var enabled = false
    private val observers = LinkedList<Observer>()

    fun isEnabled(): Boolean {
        return enabled
    }

    fun disable() {
        enabled = false
        // Callbacks must not add or remove observers, because changing the list during iteration
        // throws ConcurrentModificationException.
        for (observer in observers) {
            observer.onDisabled()
        }
    }

    fun enable() {
        enabled = true
        for (observer in observers) {
            observer.onEnabled()
        }
    }

    fun addObserver(observer: Observer) {
        // A duplicate is ignored when it is equal to one already added, so each observer gets one
        // call per change.
        if (observers.contains(observer)) return;
        observers.add(observer)
    }

    /**
     * Returns false if the observer was never registered.
     */
    fun removeObserver(observer: Observer): Boolean {
        return observers.remove(observer)
    }
}
