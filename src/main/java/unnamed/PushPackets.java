/*
 * Builds protobuf Packet messages for the push channel. ACK packets echo a packet id and sequence
 * number, HEART packets carry only their type, and SYN handshakes carry client and device identity
 * plus fixed app, version and platform strings. Each create method just calls its build
 * counterpart and returns the same kind of packet.
 */
package unnamed;

import android.text.TextUtils;

import com.dorririo.matuan.push.proto.Push.Packet;
import com.dorririo.matuan.ui.auth.api.AuthManager;

public class PushPackets {

    public static Packet createAckPacket(long packetId, int seq) {
        return buildAckPacket(packetId, seq);
    }

    public static Packet buildAckPacket(long packetId, int seq) {
        return Packet.newBuilder()
                .setType(Packet.PacketType.ACK)
                .setPacketId(packetId)
                .setSeq(seq)
                .build();
    }

    public static Packet buildHeartPacket() {
        return Packet.newBuilder()
                .setType(Packet.PacketType.HEART)
                .build();
    }

    // Handshake packet; the token and user id are only attached when an account is signed in.
    public static Packet buildSyncPacket() {
        // Protobuf takes no null: before the server has given a device id, the field stays empty.
        String deviceId = TextUtils.isEmpty(AuthManager.getDeviceId()) ? "" : AuthManager.getDeviceId();
        Packet.Builder builder = Packet.newBuilder()
                .setType(Packet.PacketType.SYN)
                .setClientId(DeviceInfo.getClientId())
                .setDeviceId(deviceId)
                .setApp("mama")
                .setVersion("0.17.0")
                .setPlatform("android");
        Logger.d("push", "createSync");
        // The user id is set whenever stored auth exists, even if its token is empty, so the token
        // and user id can be sent independently.
        if (AuthManager.loadAuth() != null) {
            String auth = AuthManager.loadAuth().getToken();
            // Only the presence of the token is logged, never its value.
            Logger.d("push", "auth = " + (TextUtils.isEmpty(auth) ? "empty" : "present"));
            if (!TextUtils.isEmpty(auth)) {
                builder.setToken(auth);
            }
            builder.setUserId(AccountHolder.getUserId());
        }
        return builder.build();
    }

    public static Packet createHeartPacket() {
        return buildHeartPacket();
    }

    public static Packet createSyncPacket() {
        return buildSyncPacket();
    }

}
