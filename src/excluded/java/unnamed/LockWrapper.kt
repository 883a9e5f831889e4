/*
 * Forwards Lockable lock and unlock calls to a wrapped Lock, by default a ReentrantLock.
 */
package unnamed

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class LockWrapper(
        val lock: Lock = ReentrantLock()
) : Lockable {
    override fun lock() {
        lock.lock()
    }

    override fun unlock() {
        lock.unlock()
    }
}
