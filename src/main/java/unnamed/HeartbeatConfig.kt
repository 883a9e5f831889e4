package unnamed

/** The heartbeat the IM socket agreed on connect: SocketService sends one after `interval` ms. */
class HeartbeatConfig(@JvmField val interval: Long)
