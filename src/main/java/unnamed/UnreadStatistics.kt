package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * The unread counters of the message tab, kept in memory for the running process: one count per
 * notice kind ("like", "attlike", "follow", "review", "counversecount") and one per chat session,
 * keyed by MsgSession.id. Callers write from IO threads and the main thread, hence the concurrent
 * maps. Login and logout clear everything.
 */
object UnreadStatistics {
    private val counts = ConcurrentHashMap<String, Int>()
    private val sessions = ConcurrentHashMap<String, Int>()

    /** Replaces the count of one notice kind, as read back from the local store. */
    fun setCount(key: String, count: Int) {
        counts[key] = count
    }

    /** One more unread notice of this kind, for a message that has just been stored. */
    fun incrementUnread(key: String) {
        counts.merge(key, 1, Int::plus)
    }

    /** Replaces the unread count of one chat session. */
    fun setUnread(count: Int, id: String) {
        sessions[id] = count
    }

    /** Forgets one chat session, after it has been deleted. */
    fun clear(id: String) {
        sessions.remove(id)
    }

    /** Forgets every count, when the account changes. */
    fun clear() {
        counts.clear()
        sessions.clear()
    }
}
