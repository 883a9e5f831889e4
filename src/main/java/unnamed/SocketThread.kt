package unnamed

import android.app.ContextProvider
import com.dorririo.matuan.R
import com.dorririo.matuan.push.Remote
import com.dorririo.matuan.push.proto.Push.Packet
import com.dorririo.matuan.ui.message.entity.ChatMessage
import com.dorririo.matuan.ui.message.entity.Message
import com.dorririo.matuan.ui.message.entity.MessageSession
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The IM socket thread of SocketService. It connects to the address of the setting
 * `network_socket_host` (the system property `network.socket.host` overrides it, as
 * `network.api.host` does for the API), sends the sync (SYN) packet and reads the server's packets,
 * each length-delimited (protobuf's delimited form; src/main/proto/push.proto): the server's SYN
 * answer names the heartbeat interval, with which onConnected arms SocketService's heartbeat, and
 * each HEART answer arms the next one; a MESSAGE or CHAT packet is acknowledged and its payload
 * stored as a push pass-through message is (Message.dispatchMessage, MessageSession.saveMessage).
 * End of stream or an error ends the thread with onDisconnected, unless close() ended it.
 */
class SocketThread(private val listener: SocketListener) : Thread("SocketThread") {

    @Volatile
    private var closed = false
    private val socket = Socket()
    private val remote = Remote()

    override fun run() {
        try {
            val host = (System.getProperty(HOST_PROPERTY)?.takeIf { it.isNotBlank() }
                ?: ContextProvider.get().getString(R.string.network_socket_host)).trim()
            remote.ip = host.substringBeforeLast(':')
            remote.port = host.substringAfterLast(':')
            socket.connect(InetSocketAddress(remote.ip, remote.port.toInt()), 10_000)
            sendSync()
            val input = socket.getInputStream()
            while (!closed) {
                receive(Packet.parseDelimitedFrom(input) ?: break)
            }
        } catch (e: Exception) {
            if (!closed) XlogHelper.logError("socket_connect", e)
        }
        try {
            socket.close()
        } catch (ignored: Exception) {
        }
        if (!closed) {
            // SocketService restarts only a thread that is no longer alive: it hears of the drop
            // once this one has ended.
            val thread = this
            HandlerThreadHolder.getInstance().post {
                thread.join()
                listener.onDisconnected()
            }
        }
    }

    private fun receive(packet: Packet) {
        when (packet.type) {
            Packet.PacketType.SYN -> {
                remote.heart = JsonMapper.fromJson(packet.payload, Remote::class.java)?.heart ?: remote.heart
                listener.onConnected(HeartbeatConfig(remote.heart.toLong()))
            }
            Packet.PacketType.HEART -> listener.onConnected(HeartbeatConfig(remote.heart.toLong()))
            Packet.PacketType.MESSAGE -> {
                send(PushPackets.buildAckPacket(packet.packetId, packet.seq))
                JsonMapper.fromJson(packet.payload, Message::class.java)?.let { Message.dispatchMessage(it) }
            }
            Packet.PacketType.CHAT -> {
                send(PushPackets.buildAckPacket(packet.packetId, packet.seq))
                JsonMapper.fromJson(packet.payload, ChatMessage::class.java)?.let { MessageSession.saveMessage(it) }
            }
            else -> {}
        }
    }

    @Synchronized
    private fun send(packet: Packet) {
        packet.writeDelimitedTo(socket.getOutputStream())
        socket.getOutputStream().flush()
    }

    /** Sent on connect, and again after a sign-in (the token and user id of the account). */
    fun sendSync() {
        if (closed || !socket.isConnected) return
        XlogHelper.logDebug("socket_connect", "sync, token " + (if (TokenHelper.token.isNullOrEmpty()) "empty" else "present"))
        try {
            send(PushPackets.buildSyncPacket())
        } catch (e: Exception) {
            XlogHelper.logError("socket_connect", e)
        }
    }

    fun heartbeat() {
        if (closed || !isAlive) {
            listener.onDisconnected()
            return
        }
        try {
            send(PushPackets.buildHeartPacket())
        } catch (e: Exception) {
            // The reading side sees the broken connection and reports it.
            XlogHelper.logError("socket_connect", e)
        }
    }

    fun close() {
        closed = true
        try {
            socket.close()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        const val HOST_PROPERTY = "network.socket.host"
    }
}
