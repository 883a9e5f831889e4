package unnamed

/**
 * The IM socket thread of SocketService: sends the sync (SYN) packet, heartbeats and closes.
 * The socket's address comes from the server (the first commit has no `Remote` for it), so the
 * thread has no connection to open: it ends at once, and sync and heartbeat are dropped while
 * nothing is connected.
 */
class SocketThread(private val listener: SocketListener) : Thread("SocketThread") {

    @Volatile
    private var closed = false

    override fun run() {
        XlogHelper.logDebug("socket_connect", "no IM socket address, thread ends")
    }

    fun sendSync() {
        if (closed || !isAlive) return
        XlogHelper.logDebug("socket_connect", "sync, token " + (if (TokenHelper.token.isNullOrEmpty()) "empty" else "present"))
    }

    fun heartbeat() {
        if (closed || !isAlive) listener.onDisconnected()
    }

    fun close() {
        closed = true
    }
}
