/*
 * Stand-in for the app's API server. The app's own server is not part of this project; this small
 * HTTP server answers every endpoint the app's service interfaces name, with in-memory state
 * (StubState), and speaks the app's request protocol (com.solvevio.network.NetCrypto and
 * unnamed.JsonSigner): signed URLs, AES bodies with rotating protocol keys, signed JSON bodies, and
 * the reply envelope {"ret": code, "msg": message, "data": payload}. The uploaded files live on an OSS
 * stand-in of its own port (ossUrl(), the endpoint /upload/oss_config gives), which answers the OSS
 * SDK's object requests, multipart uploads and copies.
 *
 * Start it on the port the app's setting (src/main/res/values/strings_network.xml,
 * network_api_host) names, 18080:
 *     mvn -q compile exec:java -Dexec.mainClass=com.dorririo.matuan.stub.server.StubApiServer
 * (-Dstub.port=N for another port). Tests start it in-process: StubApiServer.start(0) picks a free
 * port, baseUrl() names it (set it as the system property network.api.host, which the app's
 * unnamed.JsonSigner prefers to the resource) and stop() ends it.
 */
package com.dorririo.matuan.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubApiServer {

    public static final int DEFAULT_PORT = 18080;

    private static final String KEY_PREFIX = "1-";
    /** Protocol keys as NetCrypto makes them: AES key (16), HMAC key (32), key identity (45). */
    private static final int KEY_BYTES = 93;
    /** Signed URLs older or newer than this are refused. */
    private static final long MAX_CLOCK_SKEW_MS = 10 * 60 * 1000L;

    /** The in-app web pages (config inapp_domain names this server) that the settings and the privacy prompt open. */
    private static final Map<String, String> AGREEMENTS = Map.of("/agreement/appointment", "麻团社区公约",
            "/agreement/rule", "麻团社区管理规范", "/agreement/user", "用户协议", "/agreement/private", "隐私权声明");

    private final HttpServer http;
    /**
     * The objects' (OSS) side has a plain socket of its own: the OSS SDK looks its reply headers up
     * by their exact names ("Content-Type"), which the JDK server writes as "Content-type".
     */
    private final ServerSocket oss;
    private final StubState state;
    /** The chat socket's side (StubSocketServer), on the port after the API's (a free one for port 0). */
    private StubSocketServer socket;
    private final SecureRandom random = new SecureRandom();

    private StubApiServer(HttpServer http) throws IOException {
        this.http = http;
        this.oss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        this.state = new StubState(this);
    }

    /** Starts on the loopback address; port 0 picks a free port. */
    public static StubApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubApiServer server = new StubApiServer(http);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        server.socket = new StubSocketServer(port == 0 ? 0 : port + 1, server.state);
        Thread objects = new Thread(server::serveObjects, "stub-oss");
        objects.setDaemon(true);
        objects.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        StubApiServer server = start(port);
        System.out.println("Stand-in API server listening on " + server.baseUrl() + ", chat socket on port " + server.socket().port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The root URL the app's network_api_host setting should name. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The OSS endpoint: objects are addressed path-style, /<bucket>/<key>. */
    public String ossUrl() {
        return "http://127.0.0.1:" + oss.getLocalPort() + "/";
    }

    public StubState state() {
        return state;
    }

    /** The chat socket's side; the app's setting network_socket_host names 127.0.0.1 and its port. */
    public StubSocketServer socket() {
        return socket;
    }

    public void stop() {
        http.stop(0);
        socket.stop();
        try {
            oss.close();
        } catch (IOException ignored) {
        }
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            String agreement = AGREEMENTS.get(path);
            if ("GET".equalsIgnoreCase(method) && agreement != null) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + agreement + "</title></head><body><h1>"
                        + agreement + "</h1></body></html>").getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            // A member's avatar (unnamed.ImageLoader.buildAvatarUrl): the image uploaded under its id.
            StubState.StoredObject avatar = path.startsWith("/account/avatar/id/") ? state.avatar(Long.parseLong(path.substring(19))) : null;
            if ("GET".equalsIgnoreCase(method) && avatar != null) {
                send(ex, 200, avatar.contentType, avatar.bytes, null);
                return;
            }
            if (!"POST".equalsIgnoreCase(method)) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            handleApi(ex, path, body);
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private void serveObjects() {
        while (!oss.isClosed()) {
            try (Socket socket = oss.accept()) {
                handleObject(socket);
            } catch (Throwable t) {
                if (!oss.isClosed()) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * One request to the objects, as OSS answers it (one request a connection): PUT stores the bytes
     * under bucket/key (or copies the object x-oss-copy-source names), GET and HEAD serve them (404
     * when missing); a multipart upload starts with POST ?uploads, stores each PUT
     * ?partNumber=N&uploadId=U and joins the parts on POST ?uploadId=U.
     */
    @SuppressWarnings("deprecation")
    private void handleObject(Socket socket) throws IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
        String first = in.readLine();
        if (first == null) {
            return;
        }
        String[] request = first.split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        java.net.URI uri = java.net.URI.create(request[1]);
        String key = uri.getRawPath().substring(1);
        String objectKey = key.substring(key.indexOf('/') + 1);
        String raw = String.valueOf(uri.getRawQuery());
        Map<String, String> query = parseQuery(raw);
        String type = headers.getOrDefault("content-type", "application/octet-stream");
        String copySource = headers.get("x-oss-copy-source");
        StubState.StoredObject object = state.object(key);
        String etag = null;
        String xml = "";
        int status = 200;
        if ("GET".equals(request[0]) || "HEAD".equals(request[0])) {
            status = object == null ? 404 : 200;
            type = object == null ? "application/xml" : object.contentType;
            body = object == null || "HEAD".equals(request[0]) ? new byte[0] : object.bytes;
        } else if (raw.contains("uploads")) {
            xml = "<InitiateMultipartUploadResult><Key>" + objectKey + "</Key><UploadId>" + state.startUpload(key, type) + "</UploadId></InitiateMultipartUploadResult>";
        } else if (query.containsKey("partNumber")) {
            etag = state.putPart(query.get("uploadId"), Integer.parseInt(query.get("partNumber")), body);
        } else if (query.containsKey("uploadId")) {
            etag = state.completeUpload(query.get("uploadId"));
            xml = "<CompleteMultipartUploadResult><Key>" + objectKey + "</Key><ETag>\"" + etag + "\"</ETag></CompleteMultipartUploadResult>";
        } else {
            StubState.StoredObject source = copySource == null ? null : state.object(URLDecoder.decode(copySource, StandardCharsets.UTF_8).substring(1));
            etag = state.putObject(key, source == null ? type : source.contentType, source == null ? body : source.bytes);
            xml = copySource == null ? "" : "<CopyObjectResult><ETag>\"" + etag + "\"</ETag><LastModified>2026-01-01T00:00:00.000Z</LastModified></CopyObjectResult>";
        }
        // As OSS, a write names the CRC-64 (ECMA) of the part or the object it leaves.
        byte[] written = query.containsKey("partNumber") ? body : etag == null ? null : state.object(key).bytes;
        if (!"GET".equals(request[0]) && !"HEAD".equals(request[0])) {
            type = "application/xml";
            body = xml.getBytes(StandardCharsets.UTF_8);
        }
        long length = "HEAD".equals(request[0]) && object != null ? object.bytes.length : body.length;
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n"
                + (etag == null ? "" : "ETag: \"" + etag + "\"\r\nx-oss-hash-crc64ecma: " + Long.toUnsignedString(crc64(written)) + "\r\n") + "\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static long crc64(byte[] bytes) {
        long crc = -1;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc >>> 1) ^ (0xC96C5795D7870F42L & -(crc & 1));
            }
        }
        return ~crc;
    }

    private void handleApi(HttpExchange ex, String path, byte[] raw) throws IOException {
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String reqKey = ex.getRequestHeaders().getFirst("X-Xc-Proto-Req");
        boolean encrypted = contentType.contains("application/xcp");
        byte[] keyBytes = null;
        JsonObject envelope;
        String text;
        try {
            if (encrypted) {
                keyBytes = keyBytes(reqKey);
                if (keyBytes == null) {
                    throw new StubState.ApiError(3, "bad protocol key");
                }
                checkUrlSignature(path, query, raw, keyBytes);
                text = new String(decrypt(keyBytes, raw), StandardCharsets.UTF_8);
            } else {
                if (query.containsKey("sig")) {
                    checkUrlSignature(path, query, raw, null);
                }
                text = new String(raw, StandardCharsets.UTF_8);
            }
            // Multipart uploads (the runtime log) carry no JSON body.
            boolean noJson = text.trim().isEmpty() || contentType.contains("multipart/");
            JsonObject json = noJson ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String token = ex.getRequestHeaders().getFirst("X-Xc-Token");
            checkBodySignature(json, token);
            JsonElement data = state.dispatch(path, json, token);
            envelope = envelope(0, "ok", data);
        } catch (StubState.ApiError e) {
            envelope = envelope(e.code, e.getMessage(), e.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope = envelope(1, "bad request: " + e.getMessage(), null);
        }
        byte[] reply = envelope.toString().getBytes(StandardCharsets.UTF_8);
        if (encrypted && keyBytes != null) {
            // A fresh key encrypts this reply and the client's next request.
            String nextKey = newProtocolKey();
            send(ex, 200, "application/xcp", encrypt(keyBytes(nextKey), reply), nextKey);
        } else {
            send(ex, 200, "application/json; charset=utf-8", reply, null);
        }
    }

    static JsonObject envelope(int ret, String msg, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ret", ret);
        envelope.addProperty("msg", msg);
        envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        return envelope;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String protoKey) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        if (protoKey != null) {
            ex.getResponseHeaders().add("X-Xc-Proto-Res", protoKey);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    // ---- protocol ----

    String newProtocolKey() {
        byte[] key = new byte[KEY_BYTES];
        random.nextBytes(key);
        return KEY_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(key);
    }

    private static byte[] keyBytes(String key) {
        if (key == null || !key.startsWith(KEY_PREFIX)) {
            return null;
        }
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(key.substring(KEY_PREFIX.length()));
            return bytes.length == KEY_BYTES ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void checkUrlSignature(String path, Map<String, String> query, byte[] body, byte[] key) throws StubState.ApiError {
        String sv = query.get("sv");
        String ts = query.get("ts");
        String sig = query.get("sig");
        if (sig == null || ts == null || !(key == null ? "1" : "2").equals(sv)) {
            throw new StubState.ApiError(2, "unsigned request");
        }
        long time;
        try {
            time = Long.parseLong(ts);
        } catch (NumberFormatException e) {
            throw new StubState.ApiError(2, "bad request time");
        }
        if (Math.abs(System.currentTimeMillis() - time) > MAX_CLOCK_SKEW_MS) {
            throw new StubState.ApiError(2, "request expired");
        }
        byte[] head = (path + "\n" + ts + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] signed = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, signed, head.length, body.length);
        try {
            byte[] expected;
            if (key == null) {
                expected = MessageDigest.getInstance("SHA-256").digest(signed);
            } else {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(key, 16, 32, "HmacSHA256"));
                expected = mac.doFinal(signed);
            }
            if (!MessageDigest.isEqual(hex(expected).getBytes(StandardCharsets.UTF_8), sig.getBytes(StandardCharsets.UTF_8))) {
                throw new StubState.ApiError(2, "bad request signature");
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JsonSigner.sign: "sig" is SHA-256 over the session token (or, before login, the device id)
     * and the sorted top-level values. Either secret is accepted, since a login can land between
     * signing and sending.
     */
    private static void checkBodySignature(JsonObject json, String token) throws StubState.ApiError {
        if (!json.has("sig")) {
            return;
        }
        String sig = StubState.str(json, "sig");
        if (token != null && !token.isEmpty() && sig.equals(bodyDigest(json, token))) {
            return;
        }
        if (!sig.equals(bodyDigest(json, StubState.str(json, "did")))) {
            throw new StubState.ApiError(2, "bad body signature");
        }
    }

    private static String bodyDigest(JsonObject json, String secret) {
        StringBuilder sb = new StringBuilder(secret).append('&');
        List<String> keys = new ArrayList<>(json.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            JsonElement value = json.get(key);
            if (!"sig".equals(key) && value.isJsonPrimitive()) {
                sb.append(key).append('=').append(value.getAsString()).append('&');
            }
        }
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] encrypt(byte[] key, byte[] plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decrypt(byte[] key, byte[] data) throws StubState.ApiError {
        if (data.length < 32) {
            throw new StubState.ApiError(3, "bad encrypted body");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            throw new StubState.ApiError(3, "cannot decrypt body");
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
