package unnamed

/** What SocketService hears from its SocketThread: the IM socket connected or dropped. */
interface SocketListener {
    fun onConnected(heartbeatConfig: HeartbeatConfig)
    fun onDisconnected()
}
