package com.solvevio.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;

/**
 * The app's request protocol, used by CryptoInterceptor.
 *
 * A protocol key is "1-" followed by the URL-safe Base64 (no padding) of 93 random bytes, 126
 * characters in all (the length CryptoInterceptor takes as well-formed): bytes 0-15 are the AES-128
 * key, 16-47 the HMAC-SHA256 key, the rest only tell keys apart. The client makes its first key
 * itself and sends it in X-Xc-Proto-Req; every encrypted reply carries a fresh key from the server
 * in X-Xc-Proto-Res, which encrypts that reply and the client's next request.
 *
 * Encrypted bodies are AES/CBC/PKCS5Padding, the 16-byte IV first and then the ciphertext; a reply
 * typed JSON carries the same bytes as Base64 text. Signed URLs get the query parameters sv
 * (1 plain, 2 encrypted), ts (milliseconds) and sig, the hex of SHA-256 (v1) or of HMAC-SHA256
 * under the protocol key (v2) over "path\nts\n" followed by the body bytes.
 */
public final class NetCrypto {

    private static final String KEY_PREFIX = "1-";
    private static final int KEY_BYTES = 93;
    private static final SecureRandom random = new SecureRandom();

    private static String protocolKey;

    private NetCrypto() {
    }

    /**
     * The key of the body this thread just encrypted: its URL is signed with it and the next
     * getProtocolKey on this thread (CryptoInterceptor's X-Xc-Proto-Req) names it, whatever key
     * another call receives meanwhile.
     */
    private static final ThreadLocal<String> sentKey = new ThreadLocal<>();

    public static synchronized String getProtocolKey() {
        String sent = sentKey.get();
        if (sent != null) {
            sentKey.remove();
            return sent;
        }
        if (protocolKey == null) {
            byte[] key = new byte[KEY_BYTES];
            random.nextBytes(key);
            protocolKey = KEY_PREFIX + Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return protocolKey;
    }

    /**
     * The key that this thread last received. CryptoInterceptor sets a reply's key and then
     * decrypts that reply, while other calls on other threads set theirs.
     */
    private static final ThreadLocal<String> receivedKey = new ThreadLocal<>();

    /** A key that does not decode to 93 bytes is ignored and the current key kept. */
    public static synchronized void setProtocolKey(String key) {
        if (keyBytes(key) != null) {
            protocolKey = key;
            receivedKey.set(key);
        }
    }

    public static byte[] encodeAES(byte[] plain) {
        String used = getProtocolKey();
        sentKey.set(used);
        byte[] key = keyBytes(used);
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** raw: the bytes are the IV and ciphertext themselves; otherwise they are their Base64 text. */
    public static byte[] decodeAES(byte[] data, boolean raw) {
        String received = receivedKey.get();
        byte[] key = keyBytes(received != null ? received : getProtocolKey());
        byte[] bytes = raw ? data : Base64.decode(new String(data, StandardCharsets.UTF_8).trim(), Base64.DEFAULT);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(bytes, 0, 16));
            return cipher.doFinal(bytes, 16, bytes.length - 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String signUrlV1(String url, byte[] body) {
        HttpUrl httpUrl = HttpUrl.get(url);
        long ts = System.currentTimeMillis();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return withSignature(httpUrl, "1", ts, digest.digest(signedBytes(httpUrl, ts, body)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String signUrl(String url, byte[] encrypted) {
        HttpUrl httpUrl = HttpUrl.get(url);
        long ts = System.currentTimeMillis();
        String sent = sentKey.get();
        byte[] key = keyBytes(sent != null ? sent : getProtocolKey());
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, 16, 32, "HmacSHA256"));
            return withSignature(httpUrl, "2", ts, mac.doFinal(signedBytes(httpUrl, ts, encrypted)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] signedBytes(HttpUrl url, long ts, byte[] body) {
        byte[] head = (url.encodedPath() + "\n" + ts + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] all = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    private static String withSignature(HttpUrl url, String version, long ts, byte[] sig) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sig) {
            hex.append(String.format("%02x", b));
        }
        return url.newBuilder()
                .setQueryParameter("sv", version)
                .setQueryParameter("ts", String.valueOf(ts))
                .setQueryParameter("sig", hex.toString())
                .build()
                .toString();
    }

    private static byte[] keyBytes(String key) {
        if (key == null || !key.startsWith(KEY_PREFIX)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(key.substring(KEY_PREFIX.length()), Base64.URL_SAFE | Base64.NO_PADDING);
            return bytes.length == KEY_BYTES ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
