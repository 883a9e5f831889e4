/*
 * Stand-in for the app's chat socket server (push/SocketService's unnamed.SocketThread), on a port
 * of its own beside StubApiServer. Packets are com.dorririo.matuan.push.proto.Push.Packet
 * (src/main/proto/push.proto), each length-delimited (protobuf's delimited form), a form chosen
 * here. A client's SYN names its session token: a token that names no session of StubState
 * closes the connection, else the connection is the member's (an empty token: nobody's) and the
 * SYN is answered with the heartbeat interval ({"heart": ms}); HEART is answered with HEART. When
 * StubState stores a chat message or a like for a member, deliver sends it to that member's
 * connections (CHAT: the app's ChatMessage, MESSAGE: the app's Message), which the client acknowledges.
 */
package com.dorririo.matuan.stub.server;

import com.dorririo.matuan.push.proto.Push.Packet;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class StubSocketServer {

    /** The heartbeat interval the SYN answer names, in milliseconds. */
    static final long HEART_MS = 30_000;

    private final StubState state;
    private int port;
    private volatile ServerSocket server;
    /** Each open connection and the member its SYN named (0: nobody). */
    private final Map<Socket, Long> members = new ConcurrentHashMap<>();
    private final AtomicLong packetIds = new AtomicLong();

    StubSocketServer(int port, StubState state) throws IOException {
        this.port = port;
        this.state = state;
        start();
    }

    public int port() {
        return port;
    }

    /** Listens (again, after stop) on its port; port 0 picks a free one, kept from then on. */
    public synchronized void start() throws IOException {
        ServerSocket listening = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        port = listening.getLocalPort();
        server = listening;
        Thread accept = new Thread(() -> accept(listening), "stub-socket");
        accept.setDaemon(true);
        accept.start();
    }

    /** Stops the socket side: the listening socket and every connection close. */
    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : members.keySet()) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket), "stub-socket-client");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            members.put(s, 0L);
            InputStream in = s.getInputStream();
            for (Packet packet = Packet.parseDelimitedFrom(in); packet != null; packet = Packet.parseDelimitedFrom(in)) {
                if (packet.getType() == Packet.PacketType.SYN) {
                    Long member = packet.getToken().isEmpty() ? Long.valueOf(0L) : state.memberOf(packet.getToken());
                    if (member == null) {
                        return;
                    }
                    members.put(s, member);
                    JsonObject heart = new JsonObject();
                    heart.addProperty("heart", String.valueOf(HEART_MS));
                    send(s, Packet.newBuilder().setType(Packet.PacketType.SYN).setPayload(heart.toString()).build());
                } else if (packet.getType() == Packet.PacketType.HEART) {
                    send(s, Packet.newBuilder().setType(Packet.PacketType.HEART).build());
                }
            }
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            members.remove(socket);
        }
    }

    /** Sends a data packet (CHAT or MESSAGE) with the payload to each connection of the member. */
    void deliver(long member, Packet.PacketType type, JsonObject payload) {
        for (Map.Entry<Socket, Long> e : members.entrySet()) {
            if (e.getValue() == member) {
                try {
                    send(e.getKey(), Packet.newBuilder().setType(type).setPacketId(packetIds.incrementAndGet())
                            .setPayload(payload.toString()).build());
                } catch (IOException ignored) {
                    // The connection's own thread sees it closed.
                }
            }
        }
    }

    private static void send(Socket socket, Packet packet) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            packet.writeDelimitedTo(out);
            out.flush();
        }
    }
}
