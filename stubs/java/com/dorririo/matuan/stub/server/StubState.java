/*
 * Stand-in for the app's API server: the in-memory state and the endpoint handlers of
 * StubApiServer. Replies use the JSON names of the app's entities (Member, Post, Review, Topic,
 * Label, ChatMessage...) and page as the app's PagedResult: {"list", "cursor", "more", "total"}.
 */
package com.dorririo.matuan.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class StubState {

    /** A reply with a ret other than 0: 100 session gone (login), 101 profile needed. */
    public static final class ApiError extends Exception {
        final int code;
        final JsonElement data;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    interface Handler {
        JsonElement handle(Call call) throws ApiError;
    }

    /** One request: its body and the member its token names (null when none). */
    static final class Call {
        final String path;
        final JsonObject body;
        final String token;
        final MemberRec me;

        Call(String path, JsonObject body, String token, MemberRec me) {
            this.path = path;
            this.body = body;
            this.token = token;
            this.me = me;
        }

        MemberRec login() throws ApiError {
            if (me == null || me.guest) {
                throw new ApiError(100, "请先登录");
            }
            return me;
        }

        /** The caller's session, a guest's or a member's (verification runs before sign-in too). */
        MemberRec session() throws ApiError {
            if (me == null) {
                throw new ApiError(100, "请先登录");
            }
            return me;
        }

        MemberRec profiled() throws ApiError {
            MemberRec m = login();
            if (m.isreg == 0) {
                throw new ApiError(101, "请先完善资料");
            }
            return m;
        }

        long id(String... keys) {
            for (String key : keys) {
                long v = num(body, key);
                if (v != 0) {
                    return v;
                }
            }
            return 0;
        }

        String text(String... keys) {
            for (String key : keys) {
                String v = str(body, key);
                if (!v.isEmpty()) {
                    return v;
                }
            }
            return "";
        }
    }

    static final class MemberRec {
        long id;
        String name = "";
        String sign = "";
        String phone = "";
        String did = "";
        long avatar;
        int gender;
        int isreg;
        boolean guest;
        long birthExpected;
        JsonArray babies = new JsonArray();
        JsonArray lifeStages = new JsonArray();
        JsonElement position;
        final Set<Long> following = new LinkedHashSet<>();
        final Set<Long> fans = new LinkedHashSet<>();
        final Set<Long> topics = new LinkedHashSet<>();
    }

    static final class PostRec {
        long id;
        long mid;
        long tid;
        long ct;
        String title = "";
        String content = "";
        String mediaType = "text";
        String cityCode = "";
        int anonymous;
        int bible;
        boolean deleted;
        JsonArray contList = new JsonArray();
        JsonElement position;
        final List<Long> media = new ArrayList<>();
        final List<Long> labels = new ArrayList<>();
        final Set<Long> likes = new LinkedHashSet<>();
        final Set<Long> favors = new LinkedHashSet<>();
        /** Likes of each content block (PostContent), by block id. */
        final Map<Long, Set<Long>> contLikes = new LinkedHashMap<>();
        final Map<String, Set<Long>> attLikes = new LinkedHashMap<>();
        /** The moderator who judged the post (0 while it waits in the queue) and the status given. */
        long assessor;
        int verdict;
    }

    static final class ReviewRec {
        long id;
        long pid;
        long prid;
        long mid;
        long smid;
        long ct;
        int anonymous;
        String text = "";
        boolean deleted;
        final List<Long> media = new ArrayList<>();
        final Set<Long> likes = new LinkedHashSet<>();
    }

    static final class TopicRec {
        long id;
        long cid;
        String name;
        String brief;
        int type;
        /** The cover image (an uploaded image's id), 0 for none. */
        long cover;
        final Set<Long> followers = new LinkedHashSet<>();
    }

    static final class LabelRec {
        long id;
        String text;
        long ct;
    }

    static final class ImageRec {
        long id;
        String url;
        String fmt;
        int w;
        int h;
        boolean video;
        long duration;
        /** A video's cover: the image uploaded with it (its thumb_uri), which it shows as its origin. */
        String cover;
    }

    static final class MessageRec {
        long msgid;
        long sessionId;
        int sessionType;
        long from;
        long to;
        String content;
        int mtype;
        long localId;
        long time;
        final Set<Long> hiddenFor = new LinkedHashSet<>();
    }

    static final class StoredObject {
        final String contentType;
        final byte[] bytes;

        StoredObject(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final int PAGE = 20;
    /** The reactions: id, name and the preset (PRESET_AVATARS) that is its icon. */
    private static final String[][] ATT_LIKES = {{"1", "抱抱", "420721"}, {"2", "加油", "420722"}, {"3", "同感", "420723"},
            {"4", "感动", "420724"}};
    private static final String[] CLASSIFY = {"孕期", "新生儿", "幼儿", "生活"};

    private final StubApiServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, Handler> routes = new HashMap<>();

    private final Map<Long, MemberRec> members = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Long> guestsByDevice = new HashMap<>();
    private final Map<String, Long> membersByPhone = new HashMap<>();
    private final Map<String, Long> membersByOpenId = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> nonces = new LinkedHashSet<>();
    private final Map<Long, PostRec> posts = new LinkedHashMap<>();
    private final Map<Long, ReviewRec> reviews = new LinkedHashMap<>();
    private final Map<Long, TopicRec> topics = new LinkedHashMap<>();
    private final Map<Long, LabelRec> labels = new LinkedHashMap<>();
    private final Map<Long, ImageRec> images = new HashMap<>();
    private final List<MessageRec> messages = new ArrayList<>();
    private final Set<String> hiddenSessions = new LinkedHashSet<>();
    /** The newest message id each member has read in a session ("mid:session"). */
    private final Map<String, Long> readUpTo = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();
    /** Multipart uploads in progress: upload id to the object (key, type) and its parts by number. */
    private final Map<String, Map.Entry<String, String>> uploadTargets = new HashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploadParts = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private JsonObject release;
    /** Voice checks by task id: 1 passed, -1 failed. */
    private final Map<String, Integer> verifyTasks = new HashMap<>();
    /** While set, the recordings sent fail the voice check (the reading did not match). */
    private boolean voiceFails;
    /** Settings of /config/get that the server's operators changed (audio_verify_mode, face_verify_mode). */
    private final JsonObject configSet = new JsonObject();
    private final Map<String, Integer> recommendOffsets = new HashMap<>();

    StubState(StubApiServer server) {
        this.server = server;
        routes();
    }

    // ---- public views for tests ----

    /** The last SMS code issued to a phone (the server also prints it). */
    public synchronized String issuedCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized int reportCount() {
        return reports.size();
    }

    /** An endpoint called as the member of the session token (a second member's request). */
    public JsonElement call(String path, JsonObject body, String token) throws ApiError {
        return dispatch(path, body, token);
    }

    /** The member whose session the token names (the chat socket's SYN), or null. */
    synchronized Long memberOf(String token) {
        return sessions.get(token);
    }

    /** A topic as the server's editors set one up (the app cannot create topics); returns its id. */
    public synchronized long addTopic(String name, long cid) {
        return addTopic(name, cid, 0);
    }

    /** The same with the topic's type (2: a group, which a post's header links to). */
    public synchronized long addTopic(String name, long cid, int type) {
        TopicRec t = new TopicRec();
        t.type = type;
        t.id = ids.incrementAndGet();
        t.cid = cid;
        t.name = name;
        t.brief = name;
        topics.put(t.id, t);
        return t.id;
    }

    /** The topic's cover, an image uploaded as posts' images are (the id /upload/genid gave). */
    public synchronized void topicCover(long tid, long imageId) {
        topics.get(tid).cover = imageId;
    }

    synchronized StoredObject object(String key) {
        return objects.get(key);
    }

    synchronized String startUpload(String key, String type) {
        String id = UUID.randomUUID().toString().replace("-", "");
        uploadTargets.put(id, Map.entry(key, type));
        uploadParts.put(id, new TreeMap<>());
        return id;
    }

    synchronized String putPart(String uploadId, int partNumber, byte[] bytes) {
        uploadParts.get(uploadId).put(partNumber, bytes);
        return Integer.toHexString(Arrays.hashCode(bytes));
    }

    /** Joins the parts in their numbers' order into the object; returns its ETag. */
    synchronized String completeUpload(String uploadId) {
        java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
        uploadParts.remove(uploadId).values().forEach(joined::writeBytes);
        Map.Entry<String, String> target = uploadTargets.remove(uploadId);
        return putObject(target.getKey(), target.getValue(), joined.toByteArray());
    }

    synchronized String putObject(String key, String type, byte[] bytes) {
        objects.put(key, new StoredObject(type, bytes));
        try {
            return StubApiServer.hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            return "";
        }
    }

    /** The session token comes in the X-Xc-Token header; a "token" body field is taken too (plain tools). */
    synchronized JsonElement dispatch(String path, JsonObject body, String token) throws ApiError {
        String normalized = path.startsWith("/") ? path : "/" + path;
        Handler handler = routes.get(normalized);
        if (normalized.startsWith("/applog/store_runtime_log")) {
            handler = c -> new JsonObject();
        }
        if (handler == null) {
            throw new ApiError(404, "no such endpoint: " + normalized);
        }
        String session = token != null && !token.isEmpty() ? token : str(body, "token");
        Long mid = sessions.get(session);
        return handler.handle(new Call(normalized, body, session, mid == null ? null : members.get(mid)));
    }

    private MemberRec newMember() {
        MemberRec m = new MemberRec();
        m.id = ids.incrementAndGet();
        members.put(m.id, m);
        return m;
    }

    private LabelRec label(String text) {
        for (LabelRec l : labels.values()) {
            if (l.text.equalsIgnoreCase(text)) {
                return l;
            }
        }
        LabelRec l = new LabelRec();
        l.id = ids.incrementAndGet();
        l.text = text;
        l.ct = now();
        labels.put(l.id, l);
        return l;
    }

    /** A release newer than the app's, which /config/get then offers as its version_update. */
    public synchronized void release(String version, String notes) {
        release = new JsonObject();
        release.addProperty("title", version);
        release.addProperty("content", notes);
        release.addProperty("download_url", server.ossUrl() + "release/matuan-" + version + ".apk");
        release.addProperty("image_url", "");
    }

    /** A setting of /config/get as the server's operators set it, e.g. audio_verify_mode 1. */
    public synchronized void config(String key, int value) {
        configSet.addProperty(key, value);
    }

    /** The recordings sent from now fail the voice check (true), or pass it again (false). */
    public synchronized void failVoiceChecks(boolean fail) {
        voiceFails = fail;
    }

    /**
     * The server's own preset avatars (the onboarding offers 420714-420718): a plain placeholder of one
     * colour each, that of the app's drawable default_avatar_N; 420721-420724 are the reactions' icons (ATT_LIKES).
     */
    private static final Map<Long, Integer> PRESET_AVATARS = Map.of(420714L, 0xFF7043, 420715L, 0x42A5F5,
            420716L, 0x66BB6A, 420717L, 0xAB47BC, 420718L, 0xFFCA28,
            420721L, 0xEC407A, 420722L, 0x26A69A, 420723L, 0x5C6BC0, 420724L, 0x8D6E63);

    /** The uploaded image an avatar id names (GET /account/avatar/id/N), else the server's preset of that id, or null. */
    synchronized StoredObject avatar(long id) {
        ImageRec img = images.get(id);
        Integer preset = PRESET_AVATARS.get(id);
        if (img == null && preset != null) {
            java.awt.image.BufferedImage square = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            Arrays.fill(pixels, preset);
            square.setRGB(0, 0, 64, 64, pixels, 0, 64);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(square, "png", png);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return new StoredObject("image/png", png.toByteArray());
        }
        return img == null ? null : objects.get(img.url.substring(server.ossUrl().length()));
    }

    /** A post the server's editors put in the bible (the app cannot). */
    public synchronized void addToBible(long pid) {
        posts.get(pid).bible = 1;
    }

    // ---- routes ----

    private void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void routes() {
        // config and app
        on("/config/get", c -> {
            JsonObject config = new JsonObject();
            config.addProperty("face_verify_mode", 0);
            config.addProperty("audio_verify_mode", 0);
            config.addProperty("stage_fill_on_v2", 1);
            config.addProperty("skip_set_life_stage", 1);
            // A host, as unnamed.DomainUrlResolver puts it into its https://$$$$$/... pages.
            config.addProperty("inapp_domain", "127.0.0.1:" + server.port());
            JsonArray texts = new JsonArray();
            texts.add("今天是美好的一天");
            config.add("audio_verify_txt_list", texts);
            JsonArray attLikes = new JsonArray();
            for (String[] kind : ATT_LIKES) {
                attLikes.add(attLike(kind));
            }
            config.add("attlike_list", attLikes);
            configSet.entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
            JsonObject out = new JsonObject();
            out.addProperty("version", 1);
            out.add("config", config);
            if (release != null) {
                out.add("version_update", release);
            }
            return out;
        });
        on("/config/update_user_beta_conf", c -> c.body);
        on("/version/update", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("need_update", 0);
            return out;
        });
        on("/launch/page_stat", c -> new JsonObject());
        on("/share/appreport", c -> new JsonObject());
        on("/stat/action", c -> new JsonObject());
        on("/applog/store_client_log", c -> new JsonObject());

        accountRoutes();
        memberRoutes();
        postRoutes();
        reviewRoutes();
        topicAndLabelRoutes();
        searchAndBibleRoutes();
        chatRoutes();
        uploadAndVerifyRoutes();
    }

    private void accountRoutes() {
        on("/account/guest_login", c -> {
            String device = deviceKey(c.body);
            Long mid = guestsByDevice.get(device);
            MemberRec m = mid == null ? null : members.get(mid);
            if (m == null) {
                m = newMember();
                m.guest = true;
                m.name = "guest" + m.id;
                m.did = device;
                guestsByDevice.put(device, m.id);
            }
            return auth(m, device);
        });
        on("/account/get_phone_login_code", c -> {
            String phone = c.text("phone");
            if (phone.length() < 5) {
                throw new ApiError(1, "手机号格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("[stub] SMS code for " + phone + ": " + code);
            JsonObject out = new JsonObject();
            out.addProperty("did", deviceKey(c.body));
            return out;
        });
        on("/account/login_by_verify_code", c -> {
            String phone = c.text("phone");
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(c.text("code"))) {
                throw new ApiError(1, "验证码错误");
            }
            smsCodes.remove(phone);
            Long mid = membersByPhone.get(phone);
            MemberRec m = mid == null ? null : members.get(mid);
            if (m == null) {
                m = newMember();
                m.phone = phone;
                membersByPhone.put(phone, m.id);
            }
            return auth(m, deviceKey(c.body));
        });
        on("/account/open_login", c -> {
            String openId = c.text("open_type", "type") + ":" + c.text("openid", "access_token", "code", "token_id");
            Long mid = membersByOpenId.get(openId);
            MemberRec m = mid == null ? null : members.get(mid);
            if (m == null) {
                m = newMember();
                membersByOpenId.put(openId, m.id);
            }
            return auth(m, deviceKey(c.body));
        });
        on("/account/nonce", c -> {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            nonces.add(nonce);
            JsonObject out = new JsonObject();
            out.addProperty("nonce", nonce);
            return out;
        });
        on("/account/auth", c -> {
            if (c.me == null) {
                throw new ApiError(100, "登录已过期");
            }
            if (!nonces.remove(c.text("nonce"))) {
                throw new ApiError(1, "unknown nonce");
            }
            sessions.remove(c.token);
            JsonObject out = auth(c.me, deviceKey(c.body));
            out.remove("user_info");
            return out;
        });
        on("/account/logout", c -> {
            sessions.remove(c.token);
            return new JsonObject();
        });
        on("/account/get_did", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("did", deviceKey(c.body));
            return out;
        });
        on("/account/get_phone_pw_code", routes.get("/account/get_phone_login_code"));
        on("/account/modify_passwd", c -> auth(c.login(), deviceKey(c.body)));
        on("/member/unregister", c -> {
            MemberRec m = c.login();
            members.remove(m.id);
            membersByPhone.remove(m.phone);
            sessions.values().removeIf(v -> v == m.id);
            return new JsonObject();
        });
    }

    private JsonObject auth(MemberRec m, String device) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, m.id);
        JsonObject out = new JsonObject();
        out.addProperty("aid", String.valueOf(m.id));
        out.addProperty("token", token);
        out.addProperty("did", device);
        out.add("user_info", member(m, null));
        return out;
    }

    private static String deviceKey(JsonObject body) {
        JsonObject info = obj(body, "device_info");
        String id = info == null ? "" : str(info, "install_id");
        if (id.isEmpty() && info != null) {
            id = str(info, "android_id");
        }
        return id.isEmpty() ? str(body, "did") : id;
    }

    private void memberRoutes() {
        on("/member/register", c -> {
            MemberRec m = c.login();
            applyProfile(m, c.body);
            m.isreg = 1;
            return member(m, m);
        });
        on("/member/set_name", c -> {
            MemberRec m = c.login();
            String name = c.text("name");
            if (name.isEmpty()) {
                throw new ApiError(1, "昵称不能为空");
            }
            m.name = name;
            return member(registerOnceSet(m), m);
        });
        on("/member/set_sign", c -> {
            MemberRec m = c.login();
            m.sign = c.text("sign");
            return member(m, m);
        });
        on("/member/set_avatar", c -> {
            MemberRec m = c.login();
            m.avatar = c.id("avatar", "id");
            return member(registerOnceSet(m), m);
        });
        on("/member/set_baby_profile", c -> {
            MemberRec m = c.login();
            applyProfile(m, c.body);
            return member(m, m);
        });
        on("/member/set_life_stage_list", c -> {
            MemberRec m = c.login();
            applyProfile(m, c.body);
            return member(registerOnceSet(m), m);
        });
        on("/member/set_position", c -> {
            c.login().position = c.body.has("position") ? c.body.get("position") : c.body;
            return new JsonObject();
        });
        on("/member/user_profile", c -> {
            JsonObject out = new JsonObject();
            out.add("member", member(target(c), c.me));
            return out;
        });
        on("/member/user_profile_for_chat", c -> member(target(c), c.me));
        on("/member/att", c -> follow(c, true));
        on("/member/cancel_att", c -> follow(c, false));
        on("/member/att_list", c -> memberPage(c, target(c).following));
        on("/member/fan_list", c -> memberPage(c, target(c).fans));
        on("/member/post_list", c -> {
            long mid = target(c).id;
            boolean self = c.me != null && c.me.id == mid;
            return postPage(c, p -> p.mid == mid && (self || p.anonymous == 0));
        });
        on("/member/like_post_list", c -> {
            long mid = target(c).id;
            return postPage(c, p -> p.likes.contains(mid));
        });
        on("/member/favor_post_list", c -> {
            long mid = target(c).id;
            return postPage(c, p -> p.favors.contains(mid));
        });
        on("/report/member", this::report);
        on("/report/chat", this::report);
    }

    /**
     * The onboarding chain (set_name, set_avatar, then set_life_stage_list) registers a member once
     * it has set the name and the avatar that /member/register sets; the app keeps the member that
     * the avatar step answers.
     */
    private static MemberRec registerOnceSet(MemberRec m) {
        if (!m.name.isEmpty() && m.avatar != 0) {
            m.isreg = 1;
        }
        return m;
    }

    private void applyProfile(MemberRec m, JsonObject body) {
        if (!str(body, "name").isEmpty()) {
            m.name = str(body, "name");
        }
        if (num(body, "avatar") != 0) {
            m.avatar = num(body, "avatar");
        }
        if (num(body, "gender") != 0) {
            m.gender = (int) num(body, "gender");
        }
        if (num(body, "t_birth_expected") != 0) {
            m.birthExpected = num(body, "t_birth_expected");
        }
        if (body.has("baby_list") && body.get("baby_list").isJsonArray()) {
            m.babies = body.getAsJsonArray("baby_list");
        }
        if (!str(body, "sign").isEmpty()) {
            m.sign = str(body, "sign");
        }
        JsonArray stages = arr(body, "life_stage_list");
        if (stages != null) {
            // Each stage may come as an object or as its JSON text.
            m.lifeStages = new JsonArray();
            for (JsonElement e : stages) {
                JsonElement stage = e;
                if (e.isJsonPrimitive()) {
                    try {
                        stage = com.google.gson.JsonParser.parseString(e.getAsString());
                    } catch (RuntimeException ignored) {
                        continue;
                    }
                }
                if (stage.isJsonObject()) {
                    JsonObject o = stage.getAsJsonObject();
                    if (!o.has("str_stage")) {
                        o.addProperty("str_stage", "stage " + num(o, "stage"));
                    }
                    m.lifeStages.add(o);
                    if (num(o, "t_birth_expected") != 0) {
                        m.birthExpected = num(o, "t_birth_expected");
                    }
                    if (arr(o, "baby_list") != null) {
                        m.babies = arr(o, "baby_list");
                    }
                }
            }
        }
    }

    private MemberRec target(Call c) throws ApiError {
        long mid = c.id("mid", "user_id", "id");
        if (mid == 0 && c.me != null) {
            return c.me;
        }
        MemberRec m = members.get(mid);
        if (m == null) {
            throw new ApiError(1, "用户不存在");
        }
        return m;
    }

    private JsonElement follow(Call c, boolean on) throws ApiError {
        MemberRec me = c.login();
        MemberRec other = target(c);
        if (other.id == me.id) {
            throw new ApiError(1, "不能关注自己");
        }
        if (on) {
            me.following.add(other.id);
            other.fans.add(me.id);
        } else {
            me.following.remove(other.id);
            other.fans.remove(me.id);
        }
        return relation(other, me);
    }

    private JsonElement memberPage(Call c, Set<Long> ids) {
        List<JsonElement> list = new ArrayList<>();
        for (Long id : new ArrayList<>(ids)) {
            MemberRec m = members.get(id);
            if (m != null) {
                list.add(member(m, c.me));
            }
        }
        return page(c, list);
    }

    private void postRoutes() {
        on("/post/detail", c -> {
            PostRec p = post(c);
            JsonObject out = new JsonObject();
            out.add("post", post(p, c.me));
            List<JsonElement> list = topFirst(reviewList(p.id, 0, c.me), c.id("rid_top"));
            JsonObject page = page(c, list);
            JsonObject reviewData = new JsonObject();
            reviewData.add("review_list", page.get("list"));
            reviewData.add("cursor", page.get("cursor"));
            reviewData.add("more", page.get("more"));
            out.add("new_review_data", reviewData);
            return out;
        });
        on("/post/like", c -> {
            MemberRec me = c.login();
            PostRec liked = post(c);
            if (liked.likes.add(me.id) && liked.mid != me.id) {
                tellAuthor(liked.mid, 100, 10, liked, me, null, null, null);
            }
            return new JsonObject();
        });
        on("/post/cancel_like", c -> {
            MemberRec me = c.login();
            post(c).likes.remove(me.id);
            return new JsonObject();
        });
        on("/post/like_cont", c -> {
            MemberRec me = c.login();
            PostRec p = post(c);
            p.contLikes.computeIfAbsent(contId(c, p), k -> new LinkedHashSet<>()).add(me.id);
            return new JsonObject();
        });
        on("/post/cancel_like_cont", c -> {
            MemberRec me = c.login();
            PostRec p = post(c);
            p.contLikes.getOrDefault(contId(c, p), new LinkedHashSet<>()).remove(me.id);
            return new JsonObject();
        });
        on("/post/disgust", c -> {
            c.login();
            post(c);
            return new JsonObject();
        });
        on("/post/add_favor", c -> {
            PostRec p = post(c);
            p.favors.add(c.login().id);
            return favor(p, c.me);
        });
        on("/post/del_favor", c -> {
            PostRec p = post(c);
            p.favors.remove(c.login().id);
            return favor(p, c.me);
        });
        on("/post/attlike", c -> {
            MemberRec me = c.login();
            PostRec p = post(c);
            String kind = attLikeKind(c);
            if (p.attLikes.computeIfAbsent(kind, k -> new LinkedHashSet<>()).add(me.id) && p.mid != me.id) {
                tellAuthor(p.mid, 100, 20, p, me, kind, null, null);
            }
            return attLikeResult(p, me);
        });
        on("/post/cancel_attlike", c -> {
            MemberRec me = c.login();
            PostRec p = post(c);
            // The app sends no type here: every reaction of this member on the post is withdrawn.
            String kind = c.text("attlike", "type");
            for (Map.Entry<String, Set<Long>> e : p.attLikes.entrySet()) {
                if (kind.isEmpty() || kind.equals(e.getKey())) {
                    e.getValue().remove(me.id);
                }
            }
            return attLikeResult(p, me);
        });
        on("/post/create", c -> {
            MemberRec me = c.profiled();
            PostRec p = new PostRec();
            p.id = ids.incrementAndGet();
            p.mid = me.id;
            p.ct = now();
            p.tid = c.id("tid");
            p.title = c.text("title");
            p.anonymous = (int) num(c.body, "anonymous");
            List<JsonObject> texts = new ArrayList<>();
            if (c.body.has("cont_list")) {
                contTexts(c.body.get("cont_list"), texts);
            }
            if (!texts.isEmpty()) {
                StringBuilder all = new StringBuilder();
                for (JsonObject block : texts) {
                    all.append(str(block, "content")).append('\n');
                    p.contList.add(cont(p, str(block, "content"), str(block, "type")));
                }
                p.content = all.toString().trim();
            } else {
                p.content = c.text("content", "cont", "text");
                p.contList.add(cont(p, p.content, ""));
            }
            if (p.content.isEmpty() && p.title.isEmpty()) {
                throw new ApiError(1, "内容不能为空");
            }
            addIds(p.media, arr(c.body, "imgs"));
            addIds(p.media, arr(c.body, "videos"));
            p.mediaType = p.media.isEmpty() ? "text" : images.containsKey(p.media.get(0)) && images.get(p.media.get(0)).video ? "video" : "img";
            JsonArray lids = arr(c.body, "lids");
            if (lids != null) {
                for (JsonElement e : lids) {
                    LabelRec l = e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                            ? labels.get(e.getAsLong()) : label(e.isJsonObject() ? str(e.getAsJsonObject(), "txt") : e.getAsString());
                    if (l != null) {
                        p.labels.add(l.id);
                    }
                }
            }
            JsonObject position = obj(c.body, "position_select");
            if (position != null) {
                p.position = position;
                p.cityCode = firstNonEmpty(str(position, "city_code"), str(position, "citycode"), str(position, "adcode"));
            }
            posts.put(p.id, p);
            JsonObject out = new JsonObject();
            out.addProperty("id", p.id);
            out.addProperty("pid", p.id);
            out.add("post", post(p, me));
            return out;
        });
        on("/post/del", c -> {
            PostRec p = post(c);
            if (p.mid != c.login().id) {
                throw new ApiError(1, "不是妳的帖子");
            }
            p.deleted = true;
            return new JsonObject();
        });
        on("/report/post", this::report);

        on("/feed/rec_post_list", c -> postPage(c, p -> true));
        on("/recommend/post", this::recommend);
        on("/recommend/relative_post", c -> {
            long pid = c.id("pid", "id");
            return postPage(c, p -> p.id != pid && !p.media.isEmpty());
        });
        on("/feed/attention_post_list", c -> {
            MemberRec me = c.me;
            return postPage(c, p -> me != null && (me.following.contains(p.mid) || me.topics.contains(p.tid)) && p.anonymous == 0);
        });
        on("/feed/attention_post_last_ct", c -> {
            long last = 0;
            for (PostRec p : posts.values()) {
                if (!p.deleted && c.me != null && c.me.following.contains(p.mid)) {
                    last = Math.max(last, p.ct);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("last_ct", last);
            return out;
        });
        on("/position/post_list_by_city_code", c -> {
            String city = c.text("city_code", "code", "citycode");
            return postPage(c, p -> city.isEmpty() || city.equals(p.cityCode));
        });
        on("/assesor/get_post", c -> {
            c.login();
            JsonArray list = new JsonArray();
            for (PostRec p : posts.values()) {
                if (!p.deleted && p.assessor == 0 && list.size() < PAGE) {
                    list.add(post(p, c.me));
                }
            }
            JsonObject out = new JsonObject();
            out.add("list", list);
            out.addProperty("asses_cnt", assessed(c.me));
            return out;
        });
        on("/assesor/submit", c -> {
            PostRec p = post(c);
            p.assessor = c.login().id;
            p.verdict = (int) num(c.body, "status");
            JsonObject out = new JsonObject();
            out.addProperty("pid", p.id);
            out.addProperty("status", p.verdict);
            out.addProperty("asses_cnt", assessed(c.me));
            return out;
        });
    }

    /** How many posts the moderator has judged. */
    private int assessed(MemberRec me) {
        int n = 0;
        for (PostRec p : posts.values()) {
            n += p.assessor == me.id ? 1 : 0;
        }
        return n;
    }

    /** The content block a like names ("cont_id"), or the post's first block. */
    private static long contId(Call c, PostRec p) {
        long id = c.id("cont_id", "cid");
        return id != 0 || p.contList.size() == 0 ? id : num(p.contList.get(0).getAsJsonObject(), "id");
    }

    /**
     * The home feed sends no cursor: each viewer (device, else token, so that a sign-in goes on
     * where the guest was) walks the posts from the newest; "direction": "down" (a refresh) starts
     * again from the top, and the walk wraps round.
     */
    private JsonObject recommend(Call c) {
        if (c.body.has("cursor")) {
            return postPage(c, p -> true);
        }
        String viewer = !str(c.body, "did").isEmpty() ? str(c.body, "did") : c.token;
        int offset = "down".equals(str(c.body, "direction")) ? 0 : recommendOffsets.getOrDefault(viewer, 0);
        JsonObject body = c.body.deepCopy();
        body.addProperty("cursor", String.valueOf(offset));
        JsonObject page = postPage(new Call(c.path, body, c.token, c.me), p -> true);
        boolean more = num(page, "more") == 1;
        recommendOffsets.put(viewer, more ? Integer.parseInt(str(page, "cursor")) : 0);
        page.addProperty("more", num(page, "total") > 0 ? 1 : 0);
        return page;
    }

    /**
     * The author (member to) hears of a member's act as the app's Message over the chat socket: type 100
     * on the post, subtype 10 a like of it, 20 a reaction, which names its kind (attlike: id, name, url),
     * 40 a review (reply); type 110, subtype 40, a reply (reply) to their review (review).
     */
    private void tellAuthor(long to, int type, int subtype, PostRec p, MemberRec me, String kind, ReviewRec review, ReviewRec reply) {
        MemberRec author = members.get(to);
        JsonObject notice = new JsonObject();
        notice.addProperty("id", "like-" + ids.incrementAndGet());
        notice.addProperty("type", type);
        notice.addProperty("subtype", subtype);
        notice.addProperty("ct", System.currentTimeMillis()); // a Message's ct is in ms
        notice.add("member", member(me, author));
        notice.add("post", post(p, author));
        for (JsonElement e : attLikes(p)) {
            if (str(e.getAsJsonObject(), "id").equals(kind)) {
                notice.add("attlike", e);
            }
        }
        if (review != null) {
            notice.add("review", review(review, author, false));
        }
        if (reply != null) {
            notice.add("reply", review(reply, author, false));
        }
        server.socket().deliver(to, com.dorririo.matuan.push.proto.Push.Packet.PacketType.MESSAGE, notice);
    }

    private String attLikeKind(Call c) {
        String kind = c.text("attlike", "type");
        return kind.isEmpty() ? "1" : kind;
    }

    private JsonObject favor(PostRec p, MemberRec me) {
        JsonObject out = new JsonObject();
        out.addProperty("favored", me != null && p.favors.contains(me.id) ? 1 : 0);
        out.addProperty("favors", p.favors.size());
        return out;
    }

    private JsonObject attLikeResult(PostRec p, MemberRec me) {
        JsonObject out = new JsonObject();
        out.add("attlikes_list", attLikes(p));
        out.add("attliked_list", attLiked(p, me));
        return out;
    }

    /** The text blocks of a cont_list: an array of {content}, or the same sent as a JSON string. */
    /** The content blocks sent (each with its "content" and "type"), a plain text as a block of its own. */
    private static void contTexts(JsonElement e, List<JsonObject> out) {
        if (e == null || e.isJsonNull()) {
            return;
        }
        if (e.isJsonPrimitive()) {
            String text = e.getAsString();
            try {
                JsonElement parsed = com.google.gson.JsonParser.parseString(text);
                if (!parsed.isJsonPrimitive() && !parsed.isJsonNull()) {
                    contTexts(parsed, out);
                    return;
                }
            } catch (RuntimeException ignored) {
                // Plain text.
            }
            if (!text.isEmpty()) {
                JsonObject block = new JsonObject();
                block.addProperty("content", text);
                out.add(block);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                contTexts(item, out);
            }
        } else {
            JsonObject o = e.getAsJsonObject();
            JsonElement content = o.get("content");
            if (content != null && content.isJsonPrimitive()) {
                out.add(o);
            } else {
                for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                    contTexts(entry.getValue(), out);
                }
            }
        }
    }

    private PostRec post(Call c) throws ApiError {
        PostRec p = posts.get(c.id("pid", "id"));
        if (p == null || p.deleted) {
            throw new ApiError(1, "帖子不存在");
        }
        return p;
    }

    private JsonObject postPage(Call c, Predicate<PostRec> filter) {
        return postPage(c, filter, null);
    }

    /** The posts that pass filter, newest first, then (a stable sort) in order's order if given. */
    private JsonObject postPage(Call c, Predicate<PostRec> filter, Comparator<JsonElement> order) {
        List<PostRec> list = new ArrayList<>();
        for (PostRec p : posts.values()) {
            if (!p.deleted && filter.test(p)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong((PostRec p) -> p.ct).thenComparingLong(p -> p.id).reversed());
        List<JsonElement> out = new ArrayList<>();
        for (PostRec p : list) {
            out.add(post(p, c.me));
        }
        if (order != null) {
            out.sort(order);
        }
        return page(c, out);
    }

    private void reviewRoutes() {
        on("/review/list", c -> {
            PostRec p = post(c);
            return page(c, topFirst(reviewList(p.id, 0, c.me), c.id("rid_top")));
        });
        on("/review/list_sub", c -> {
            ReviewRec root = review(c);
            JsonObject out = page(c, topFirst(reviewList(root.pid, root.id, c.me), c.id("sub_rid_top")));
            out.add("root_review", review(root, c.me, true));
            return out;
        });
        on("/review/like", c -> {
            MemberRec me = c.login();
            review(c).likes.add(me.id);
            return new JsonObject();
        });
        on("/review/cancel_like", c -> {
            MemberRec me = c.login();
            review(c).likes.remove(me.id);
            return new JsonObject();
        });
        on("/review/create", c -> {
            MemberRec me = c.profiled();
            PostRec p = post(c);
            ReviewRec r = new ReviewRec();
            r.id = ids.incrementAndGet();
            r.pid = p.id;
            r.mid = me.id;
            r.ct = now();
            r.text = c.text("review", "content", "text");
            r.anonymous = (int) num(c.body, "anonymous");
            addIds(r.media, arr(c.body, "imgs"));
            addIds(r.media, arr(c.body, "videos"));
            if (r.text.isEmpty() && r.media.isEmpty()) {
                throw new ApiError(1, "评论不能为空");
            }
            ReviewRec parent = reviews.get(c.id("replay_id", "prid", "rid"));
            if (parent != null && !parent.deleted) {
                r.prid = parent.prid == 0 ? parent.id : parent.prid;
                r.smid = parent.mid;
            }
            reviews.put(r.id, r);
            // A reply tells the author of the review it answers; a review, the post's author.
            ReviewRec replied = r.smid != 0 ? parent : null;
            long to = replied != null ? replied.mid : p.mid;
            if (to != me.id) {
                tellAuthor(to, replied != null ? 110 : 100, 40, p, me, null, replied, r);
            }
            JsonObject out = new JsonObject();
            out.add("review", review(r, me, false));
            return out;
        });
        on("/review/del", c -> {
            ReviewRec r = review(c);
            if (r.mid != c.login().id && posts.get(r.pid).mid != c.me.id) {
                throw new ApiError(1, "不是妳的评论");
            }
            r.deleted = true;
            return new JsonObject();
        });
        on("/report/review", this::report);
    }

    /** A review the app asks to see first (a notification's target) leads the list. */
    private static List<JsonElement> topFirst(List<JsonElement> list, long rid) {
        for (int i = 0; rid != 0 && i < list.size(); i++) {
            if (num(list.get(i).getAsJsonObject(), "id") == rid) {
                list.add(0, list.remove(i));
                break;
            }
        }
        return list;
    }

    private ReviewRec review(Call c) throws ApiError {
        ReviewRec r = reviews.get(c.id("rid", "id", "prid"));
        if (r == null || r.deleted) {
            throw new ApiError(1, "评论不存在");
        }
        return r;
    }

    private List<JsonElement> reviewList(long pid, long root, MemberRec me) {
        List<JsonElement> list = new ArrayList<>();
        for (ReviewRec r : reviews.values()) {
            if (!r.deleted && r.pid == pid && r.prid == root) {
                list.add(review(r, me, root == 0));
            }
        }
        return list;
    }

    private void topicAndLabelRoutes() {
        on("/topic/detail", c -> topic(topicRec(c), c.me));
        on("/topic/get_all_topics", c -> {
            List<JsonElement> groups = new ArrayList<>();
            for (int i = 0; i < CLASSIFY.length; i++) {
                JsonObject group = new JsonObject();
                group.addProperty("name", CLASSIFY[i]);
                group.addProperty("icon", "");
                group.add("topics", topicsWhere(t -> t.cid == groups.size() + 1, c.me));
                groups.add(group);
            }
            return page(c, groups);
        });
        on("/topic/get_topics_by_classify", c -> {
            long cid = c.id("classify_id", "cid", "classify", "id");
            return page(c, toList(topicsWhere(t -> cid == 0 || t.cid == cid, c.me)));
        });
        on("/topic/get_topic_classify", c -> {
            JsonObject out = new JsonObject();
            out.add("list", classify());
            return out;
        });
        on("/topic/homepage", c -> {
            JsonObject out = new JsonObject();
            out.add("tabs", classify());
            out.add("list", topicsWhere(t -> true, c.me));
            // The "团" page reads the topics and the hot labels under these names (unnamed.TabTopic).
            out.add("topics", topicsWhere(t -> true, c.me));
            out.add("labels", labelPage(c, l -> true).get("list"));
            return out;
        });
        on("/topic/tab_page", c -> {
            long cid = c.id("cid", "classify", "id");
            JsonObject out = page(c, toList(topicsWhere(t -> cid == 0 || t.cid == cid, c.me)));
            out.add("topics", out.get("list"));
            out.add("posts", postPage(c, p -> topics.containsKey(p.tid) && (cid == 0 || topics.get(p.tid).cid == cid)).get("list"));
            out.add("tabs", classify());
            return out;
        });
        on("/search/topic", c -> topicSearch(c));
        on("/search/search_topic", c -> topicSearch(c));
        on("/topic/post_list", c -> {
            long tid = topicRec(c).id;
            // 热门: the most liked and reviewed first; 最新, and equals among 热门: the newest first.
            Comparator<JsonElement> hot = "hot".equals(c.text("sort_type"))
                    ? Comparator.comparingLong((JsonElement e) -> -num(e.getAsJsonObject(), "likes") - num(e.getAsJsonObject(), "reviews"))
                    : null;
            return postPage(c, p -> p.tid == tid && p.anonymous == 0, hot);
        });
        on("/topic/att", c -> {
            TopicRec t = topicRec(c);
            t.followers.add(c.login().id);
            c.me.topics.add(t.id);
            return new JsonObject();
        });
        on("/topic/cancel_att", c -> {
            TopicRec t = topicRec(c);
            t.followers.remove(c.login().id);
            c.me.topics.remove(t.id);
            return new JsonObject();
        });
        on("/topic/att_list", c -> {
            MemberRec m = target(c);
            return page(c, toList(topicsWhere(t -> m.topics.contains(t.id), c.me)));
        });

        on("/label/detail", c -> label(labelRec(c)));
        on("/label/create", c -> {
            c.login();
            String text = c.text("txt", "name", "label");
            if (text.isEmpty()) {
                throw new ApiError(1, "标签不能为空");
            }
            return label(label(text));
        });
        on("/label/square_conf", c -> {
            JsonArray groups = new JsonArray();
            JsonObject group = new JsonObject();
            group.addProperty("name", "热门");
            JsonArray list = new JsonArray();
            for (LabelRec l : labels.values()) {
                list.add(label(l));
            }
            group.add("list", list);
            groups.add(group);
            JsonObject out = new JsonObject();
            out.add("list", groups);
            return out;
        });
        on("/label/get_valid_labels", c -> labelPage(c, l -> true));
        on("/label/tuan_label_list", c -> labelPage(c, l -> true));
        on("/search/search_label", c -> {
            String q = c.text("search_text", "txt", "text", "keyword").toLowerCase();
            return labelPage(c, l -> l.text.toLowerCase().contains(q));
        });
        on("/label/post_list", c -> {
            long lid = labelRec(c).id;
            return postPage(c, p -> p.labels.contains(lid) && p.anonymous == 0);
        });
    }

    private JsonObject topicSearch(Call c) {
        String q = c.text("search_text", "text", "keyword", "topic", "q").toLowerCase();
        return page(c, toList(topicsWhere(t -> t.name.toLowerCase().contains(q) || t.brief.toLowerCase().contains(q), c.me)));
    }

    private TopicRec topicRec(Call c) throws ApiError {
        TopicRec t = topics.get(c.id("tid", "id"));
        if (t == null) {
            throw new ApiError(1, "话题不存在");
        }
        return t;
    }

    private LabelRec labelRec(Call c) throws ApiError {
        LabelRec l = labels.get(c.id("lid", "label_id", "id"));
        if (l == null) {
            throw new ApiError(1, "标签不存在");
        }
        return l;
    }

    private JsonArray classify() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < CLASSIFY.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", i + 1);
            item.addProperty("cid", i + 1);
            item.addProperty("name", CLASSIFY[i]);
            list.add(item);
        }
        return list;
    }

    private JsonArray topicsWhere(Predicate<TopicRec> filter, MemberRec me) {
        JsonArray list = new JsonArray();
        for (TopicRec t : topics.values()) {
            if (filter.test(t)) {
                list.add(topic(t, me));
            }
        }
        return list;
    }

    private JsonObject labelPage(Call c, Predicate<LabelRec> filter) {
        List<JsonElement> list = new ArrayList<>();
        for (LabelRec l : labels.values()) {
            if (filter.test(l)) {
                list.add(label(l));
            }
        }
        return page(c, list);
    }

    private void searchAndBibleRoutes() {
        on("/search/search_post", c -> {
            String q = c.text("search_text", "text", "keyword").toLowerCase();
            JsonObject page = postPage(c, p -> p.anonymous == 0 && (p.content.toLowerCase().contains(q) || p.title.toLowerCase().contains(q)));
            JsonArray items = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("list")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("type", "post");
                item.add("post", e);
                items.add(item);
            }
            page.add("list", items);
            return page;
        });
        on("/search/search_complex", c -> searchComplex(c));
        on("/search/search_complex_v3", c -> searchComplex(c));
        on("/search/search_member", c -> {
            String q = c.text("search_text", "text", "keyword").toLowerCase();
            List<JsonElement> list = new ArrayList<>();
            for (MemberRec m : members.values()) {
                if (!m.guest && m.name.toLowerCase().contains(q)) {
                    // The search page (unnamed.PageInfo) reads each row as {"member": ...}.
                    JsonObject row = new JsonObject();
                    row.add("member", member(m, c.me));
                    list.add(row);
                }
            }
            return page(c, list);
        });

        on("/bible/config", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("title", "Bible");
            out.addProperty("banner", "");
            JsonArray tags = new JsonArray();
            for (LabelRec l : labels.values()) {
                tags.add(label(l));
            }
            out.add("tags", tags);
            out.add("label_list", tags);
            // The bible page (unnamed.BibleConfig) reads its tag tabs as "pages" of {"id", "name"};
            // the first is its recommended list (TabBibleFragment's initialTag), the labels follow.
            JsonArray pages = new JsonArray();
            JsonObject recommended = new JsonObject();
            recommended.addProperty("id", 0);
            recommended.addProperty("name", "推荐");
            pages.add(recommended);
            for (LabelRec l : labels.values()) {
                JsonObject page = new JsonObject();
                page.addProperty("id", l.id);
                page.addProperty("name", l.text);
                pages.add(page);
            }
            out.add("pages", pages);
            int mine = 0;
            for (PostRec p : posts.values()) {
                if (c.me != null && p.mid == c.me.id && p.bible == 1 && !p.deleted) {
                    mine++;
                }
            }
            JsonObject rank = new JsonObject();
            rank.addProperty("desc", "妳有 " + mine + " 篇帖子入选宝典");
            rank.addProperty("my_count", mine);
            // The avatars of the three members with the most posts in the bible; the app reads
            // three entries, an empty one shows none.
            Map<Long, Long> ranked = new HashMap<>();
            for (PostRec p : posts.values()) {
                if (p.bible == 1 && !p.deleted && p.anonymous == 0) {
                    ranked.merge(p.mid, 1L, Long::sum);
                }
            }
            JsonArray avatars = new JsonArray();
            ranked.entrySet().stream().sorted(Map.Entry.<Long, Long>comparingByValue().reversed()).limit(3).forEach(e -> {
                ImageRec img = images.get(members.get(e.getKey()).avatar);
                avatars.add(img == null ? "" : img.url);
            });
            while (avatars.size() < 3) {
                avatars.add("");
            }
            rank.add("avatar_list", avatars);
            out.add("rank_info", rank);
            JsonObject banner = new JsonObject();
            banner.addProperty("image_url", "");
            out.add("banner_bg", banner);
            return out;
        });
        on("/bible/post_list", c -> {
            long lid = c.id("id", "lid", "label_id", "tag_id");
            return postPage(c, p -> p.bible == 1 && (lid == 0 || p.labels.contains(lid)));
        });
        on("/bible/rec_list", c -> postPage(c, p -> p.bible == 1));
        on("/bible/my_post", c -> {
            MemberRec me = c.login();
            JsonObject out = postPage(c, p -> p.bible == 1 && p.mid == me.id);
            // unnamed.MyBibleResult reads more as "status" and the header's counts as "offset"
            // (the member's posts) and "limit" (those of them in the bible).
            out.add("status", out.get("more"));
            out.addProperty("offset", posts.values().stream().filter(p -> p.mid == me.id && !p.deleted).count());
            out.addProperty("limit", out.get("total").getAsInt());
            return out;
        });
    }

    private JsonObject searchComplex(Call c) {
        String q = c.text("search_text", "text", "keyword").toLowerCase();
        JsonObject out = postPage(c, p -> p.anonymous == 0 && p.content.toLowerCase().contains(q));
        JsonArray labelList = new JsonArray();
        for (LabelRec l : labels.values()) {
            if (l.text.toLowerCase().contains(q)) {
                labelList.add(label(l));
            }
        }
        out.add("label_list", labelList);
        out.add("topic_list", topicsWhere(t -> t.name.toLowerCase().contains(q), c.me));
        // The search page (unnamed.SearchLabelResult) reads the same results as "posts" and
        // "labels" pages whose items wrap each post or label ({"post": ...}, {"label": ...}).
        JsonObject posts = new JsonObject();
        JsonArray postItems = new JsonArray();
        for (JsonElement e : out.getAsJsonArray("list")) {
            JsonObject item = new JsonObject();
            item.add("post", e);
            postItems.add(item);
        }
        posts.add("list", postItems);
        out.add("posts", posts);
        JsonObject labelsPage = new JsonObject();
        JsonArray labelItems = new JsonArray();
        for (JsonElement e : labelList) {
            JsonObject item = new JsonObject();
            item.add("label", e);
            labelItems.add(item);
        }
        labelsPage.add("list", labelItems);
        out.add("labels", labelsPage);
        return out;
    }

    private void chatRoutes() {
        on("/chat/say", say -> {
            // The app sends the chat packet {"type": "chat", "data": {...}}.
            JsonObject packet = obj(say.body, "data");
            Call c = packet == null ? say : new Call(say.path, packet, say.token, say.me);
            MemberRec me = c.login();
            long to = c.id("touser", "user_id", "mid");
            if (to == 0) {
                long sid = c.id("session_id");
                for (MessageRec m : messages) {
                    if (m.sessionId == sid) {
                        to = m.from == me.id ? m.to : m.from;
                        break;
                    }
                }
            }
            if (!members.containsKey(to) || to == me.id) {
                throw new ApiError(1, "收信人不存在");
            }
            MessageRec m = new MessageRec();
            m.msgid = ids.incrementAndGet();
            m.sessionId = sessionId(me.id, to);
            m.sessionType = (int) num(c.body, "session_type");
            m.from = me.id;
            m.to = to;
            m.content = c.text("content", "txt");
            m.mtype = (int) Math.max(1, num(c.body, "mtype"));
            m.localId = c.id("localid", "local_id");
            m.time = now();
            messages.add(m);
            server.socket().deliver(to, com.dorririo.matuan.push.proto.Push.Packet.PacketType.CHAT, message(m));
            hiddenSessions.remove(to + ":" + m.sessionId);
            JsonObject out = new JsonObject();
            out.addProperty("msgid", m.msgid);
            out.addProperty("session_id", m.sessionId);
            out.addProperty("time", m.time);
            out.add("message", message(m));
            return out;
        });
        on("/chat/read", c -> {
            MemberRec me = c.login();
            readUpTo.merge(me.id + ":" + c.id("session_id"), c.id("msgid"), Math::max);
            return new JsonObject();
        });
        on("/chat/sessions", c -> {
            MemberRec me = c.login();
            long begin = c.id("msgid_begin");
            Map<Long, MessageRec> last = new LinkedHashMap<>();
            for (MessageRec m : messages) {
                if ((m.from == me.id || m.to == me.id) && m.msgid > begin && !m.hiddenFor.contains(me.id)
                        && !hiddenSessions.contains(me.id + ":" + m.sessionId)) {
                    last.put(m.sessionId, m);
                }
            }
            JsonArray sessionsOut = new JsonArray();
            for (MessageRec m : last.values()) {
                MemberRec other = members.get(m.from == me.id ? m.to : m.from);
                JsonObject s = new JsonObject();
                s.addProperty("session_id", m.sessionId);
                s.addProperty("session_type", m.sessionType);
                s.addProperty("unread", m.to == me.id && m.msgid > readUpTo.getOrDefault(me.id + ":" + m.sessionId, 0L) ? 1 : 0);
                s.addProperty("is_stranger", other == null || !me.following.contains(other.id));
                if (other != null) {
                    s.add("other", member(other, me));
                    s.addProperty("mid", other.id);
                }
                s.add("message", message(m));
                sessionsOut.add(s);
            }
            JsonObject out = new JsonObject();
            out.add("sessions", sessionsOut);
            return out;
        });
        on("/chat/hide_session", c -> {
            MemberRec me = c.login();
            hiddenSessions.add(me.id + ":" + c.id("session_id"));
            return new JsonObject();
        });
        on("/chat/messages", c -> {
            MemberRec me = c.login();
            long sid = c.id("session_id");
            long other = c.id("frommid", "fromuser", "user_id");
            if (sid == 0 && other != 0) {
                sid = sessionId(me.id, other);
            }
            long begin = c.id("id_begin", "msgid_begin", "msgid");
            long end = c.body.has("id_end") ? c.id("id_end") : Long.MAX_VALUE;
            JsonArray list = new JsonArray();
            for (MessageRec m : messages) {
                if (m.sessionId == sid && (m.from == me.id || m.to == me.id) && m.msgid >= begin && m.msgid <= end
                        && !m.hiddenFor.contains(me.id)) {
                    list.add(message(m));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("state", "ok");
            out.add("messages", list);
            return out;
        });
        on("/chat/hide_messages", c -> {
            MemberRec me = c.login();
            long sid = c.id("session_id");
            long msgid = c.id("msgid");
            for (MessageRec m : messages) {
                if (m.sessionId == sid && (msgid == 0 || m.msgid == msgid)) {
                    m.hiddenFor.add(me.id);
                }
            }
            return new JsonObject();
        });
    }

    private static long sessionId(long a, long b) {
        return Math.min(a, b) * 1_000_000L + Math.max(a, b);
    }

    private void uploadAndVerifyRoutes() {
        on("/upload/oss_config", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("apptoken", UUID.randomUUID().toString());
            out.addProperty("imgbuck", "img");
            out.addProperty("videobuck", "video");
            out.addProperty("logbuck", "log");
            out.addProperty("endpoint", server.ossUrl());
            out.addProperty("imgdir", "image");
            out.addProperty("videodir", "video");
            out.addProperty("logdir", "log");
            return out;
        });
        on("/upload/custom_auth", c -> {
            JsonObject out = new JsonObject();
            try {
                out.addProperty("appsig", "OSS stub:" + Base64Url.encode(
                        MessageDigest.getInstance("SHA-256").digest(c.text("cont").getBytes(java.nio.charset.StandardCharsets.UTF_8))));
            } catch (Exception e) {
                throw new ApiError(1, "cannot sign");
            }
            return out;
        });
        on("/upload/genid", c -> {
            JsonObject resinfo = new JsonObject();
            JsonArray res = arr(c.body, "res");
            if (res != null) {
                for (JsonElement e : res) {
                    if (!e.isJsonObject()) {
                        continue;
                    }
                    JsonObject item = e.getAsJsonObject();
                    String resid = str(item, "resid");
                    ImageRec img = new ImageRec();
                    img.id = ids.incrementAndGet();
                    String restype = str(item, "restype");
                    img.video = restype.equals("1") || restype.equalsIgnoreCase("video") || str(item, "mimeType").startsWith("video");
                    img.fmt = firstNonEmpty(str(item, "fmt"), img.video ? "mp4" : "jpeg");
                    img.w = (int) num(item, "w");
                    img.h = (int) num(item, "h");
                    img.duration = num(item, "dur");
                    img.url = server.ossUrl() + firstNonEmpty(str(item, "bucket"), img.video ? "video" : "img") + "/" + resid;
                    // The app uploads a video's cover to the image bucket and names it thumb_uri.
                    img.cover = str(item, "thumb_uri").isEmpty() ? null : server.ossUrl() + "img/" + str(item, "thumb_uri");
                    images.put(img.id, img);
                    JsonObject info = image(img);
                    info.addProperty("restype", img.video ? "video" : "img");
                    info.addProperty("resid", resid);
                    resinfo.add(resid, info);
                }
            }
            JsonObject out = new JsonObject();
            out.add("resinfo", resinfo);
            return out;
        });
        on("/audio_verify/upload", c -> {
            MemberRec me = c.session();
            // Voice recognition is not rebuilt: an upload with any recording counts as passed, an
            // empty one fails, and so does any while failVoiceChecks is set.
            String task = me.id + "-" + verifyTasks.size();
            verifyTasks.put(task, c.text("audio_data").isEmpty() || voiceFails ? -1 : 1);
            JsonObject out = new JsonObject();
            out.addProperty("status", 0);
            out.addProperty("task_id", task);
            return out;
        });
        on("/audio_verify/get_result", c -> {
            c.session();
            return verifyResult(verifyTasks.getOrDefault(c.text("task_id"), 0));
        });
        on("/verify/face", c -> {
            c.session();
            // Face recognition is not rebuilt: every submitted image passes.
            return verifyResult(1);
        });
    }

    private JsonObject verifyResult(int status) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("title", status == 1 ? "验证通过" : status == -1 ? "验证未通过" : "验证中");
        out.addProperty("txt", status == 1 ? "欢迎加入" : status == -1 ? "请再读一遍" : "请稍候");
        out.addProperty("button", status == -1 ? "再试一次" : "好的");
        return out;
    }

    private JsonElement report(Call c) throws ApiError {
        JsonObject r = c.body.deepCopy();
        r.addProperty("reporter", c.login().id);
        r.addProperty("path", c.path);
        reports.add(r);
        return new JsonObject();
    }

    // ---- entity JSON ----

    private JsonObject member(MemberRec m, MemberRec viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("name", m.name);
        o.addProperty("sign", m.sign);
        o.addProperty("avatar", m.avatar);
        if (images.containsKey(m.avatar)) {
            o.add("avatar_img", image(images.get(m.avatar)));
        }
        if (viewer != null && viewer.id == m.id) {
            o.addProperty("phone", m.phone);
        }
        o.addProperty("t_birth_expected", m.birthExpected);
        o.add("baby_list", m.babies);
        o.add("life_stage_list", m.lifeStages);
        o.addProperty("atts", m.following.size());
        o.addProperty("fans", m.fans.size());
        o.addProperty("atted", viewer != null && viewer.following.contains(m.id) ? 1 : 0);
        long likes = 0;
        for (PostRec p : posts.values()) {
            if (p.mid == m.id && !p.deleted) {
                likes += p.likes.size();
            }
        }
        o.addProperty("likes", likes);
        o.addProperty("isbind", m.phone.isEmpty() ? 0 : 1);
        o.addProperty("isreg", m.isreg);
        o.addProperty("gender", m.gender);
        o.addProperty("official", m.id == 1001 ? 1 : 0);
        o.addProperty("anonymous", 0);
        o.addProperty("status", 0);
        if (viewer != null && viewer.id != m.id) {
            o.add("relation", relation(m, viewer));
        }
        return o;
    }

    private static JsonObject relation(MemberRec other, MemberRec viewer) {
        boolean out = viewer.following.contains(other.id);
        boolean in = other.following.contains(viewer.id);
        JsonObject o = new JsonObject();
        // As the app reads it (Member.isFollowed, addReviewRelation): 0 none, 1 followed by the
        // viewer, 2 follows the viewer, 3 mutual.
        o.addProperty("att_status", out && in ? 3 : out ? 1 : in ? 2 : 0);
        o.addProperty("desc", out && in ? "互相关注" : out ? "已关注" : in ? "关注了妳" : "");
        return o;
    }

    private JsonObject post(PostRec p, MemberRec viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("mid", p.anonymous == 1 ? 0 : p.mid);
        o.addProperty("tid", p.tid);
        o.addProperty("ct", p.ct);
        o.addProperty("liked", viewer != null && p.likes.contains(viewer.id) ? 1 : 0);
        o.addProperty("favored", viewer != null && p.favors.contains(viewer.id) ? 1 : 0);
        o.addProperty("favors", p.favors.size());
        o.addProperty("up", p.likes.size());
        o.addProperty("likes", p.likes.size());
        long count = 0;
        for (ReviewRec r : reviews.values()) {
            if (r.pid == p.id && !r.deleted) {
                count++;
            }
        }
        o.addProperty("reviews", count);
        o.addProperty("share", 0);
        o.addProperty("media_type", p.mediaType);
        o.addProperty("share_url", server.baseUrl() + "share/post/" + p.id);
        o.addProperty("title", p.title);
        MemberRec author = members.get(p.mid);
        if (author != null && p.anonymous == 0) {
            o.add("member", member(author, viewer));
            if (viewer != null && viewer.id != author.id) {
                o.add("relation", relation(author, viewer));
            }
        }
        TopicRec t = topics.get(p.tid);
        if (t != null) {
            o.add("topic", topic(t, viewer));
        }
        JsonArray contList = new JsonArray();
        for (JsonElement e : p.contList) {
            JsonObject block = e.getAsJsonObject().deepCopy();
            Set<Long> set = p.contLikes.get(num(block, "id"));
            block.addProperty("likes", set == null ? 0 : set.size());
            block.addProperty("liked", viewer != null && set != null && set.contains(viewer.id) ? 1 : 0);
            contList.add(block);
        }
        o.add("cont_list", contList);
        JsonObject summary = new JsonObject();
        summary.addProperty("all_content", p.content);
        // The tips ("bomb" blocks): how many, and the first one, whose likes the feed card shows.
        JsonObject bomb = null;
        int bombs = 0;
        for (JsonElement e : p.contList) {
            if ("bomb".equals(str(e.getAsJsonObject(), "type"))) {
                bomb = bombs++ == 0 ? e.getAsJsonObject() : bomb;
            }
        }
        summary.addProperty("bomb_cnt", bombs);
        summary.addProperty("bomb_cont", bomb == null ? "" : str(bomb, "content"));
        summary.addProperty("bomb_id", bomb == null ? 0 : num(bomb, "id"));
        int contLikes = 0;
        boolean contLiked = false;
        for (Map.Entry<Long, Set<Long>> likes : p.contLikes.entrySet()) {
            if (bomb == null || likes.getKey() == num(bomb, "id")) {
                contLikes += likes.getValue().size();
                contLiked |= viewer != null && likes.getValue().contains(viewer.id);
            }
        }
        summary.addProperty("likes", contLikes);
        summary.addProperty("liked", contLiked ? 1 : 0);
        o.add("content", summary);
        o.add("media_list", mediaList(p.media));
        o.addProperty("bible", p.bible);
        o.addProperty("status_bible", p.bible);
        o.addProperty("bible_desc", "");
        o.addProperty("anonymous", p.anonymous);
        JsonArray outer = new JsonArray();
        for (JsonElement r : reviewList(p.id, 0, viewer)) {
            if (outer.size() < 2) {
                outer.add(r);
            }
        }
        o.add("outer_reviews", outer);
        o.add("warm_reviews", new JsonArray());
        JsonArray labelList = new JsonArray();
        for (Long id : p.labels) {
            if (labels.containsKey(id)) {
                labelList.add(label(labels.get(id)));
            }
        }
        o.add("label_list", labelList);
        if (p.position != null) {
            o.add("position_select", p.position);
        }
        o.add("attlikes_list", attLikes(p));
        o.add("attliked_list", attLiked(p, viewer));
        return o;
    }

    private JsonObject cont(PostRec p, String text, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ids.incrementAndGet());
        o.addProperty("pid", p.id);
        o.addProperty("content", text);
        o.addProperty("type", type.isEmpty() ? "text" : type);
        o.addProperty("likes", 0);
        o.addProperty("liked", 0);
        return o;
    }

    /** A reaction (ATT_LIKES) as the app reads it: id, name and its icon's address. */
    private JsonObject attLike(String[] kind) {
        JsonObject o = new JsonObject();
        o.addProperty("id", kind[0]);
        o.addProperty("name", kind[1]);
        o.addProperty("url", server.baseUrl() + "account/avatar/id/" + kind[2]);
        return o;
    }

    private JsonArray attLikes(PostRec p) {
        JsonArray list = new JsonArray();
        for (String[] kind : ATT_LIKES) {
            JsonObject o = attLike(kind);
            Set<Long> set = p.attLikes.get(kind[0]);
            o.addProperty("cnt", set == null ? 0 : set.size());
            list.add(o);
        }
        return list;
    }

    private JsonArray attLiked(PostRec p, MemberRec viewer) {
        JsonArray list = new JsonArray();
        for (JsonElement e : attLikes(p)) {
            Set<Long> set = p.attLikes.get(str(e.getAsJsonObject(), "id"));
            if (viewer != null && set != null && set.contains(viewer.id)) {
                list.add(e);
            }
        }
        return list;
    }

    private JsonObject review(ReviewRec r, MemberRec viewer, boolean withSubs) {
        JsonObject o = new JsonObject();
        PostRec p = posts.get(r.pid);
        o.addProperty("pid", r.pid);
        o.addProperty("id", r.id);
        o.addProperty("prid", r.prid);
        o.addProperty("mid", r.anonymous == 1 ? 0 : r.mid);
        o.addProperty("ct", r.ct);
        MemberRec author = members.get(r.mid);
        if (author != null && r.anonymous == 0) {
            o.add("member", member(author, viewer));
        }
        o.addProperty("likes", r.likes.size());
        o.addProperty("up", r.likes.size());
        o.addProperty("down", 0);
        MemberRec replied = members.get(r.smid);
        o.addProperty("sname", replied == null ? "" : replied.name);
        o.addProperty("smid", r.smid);
        o.addProperty("smid_author", p != null && r.smid != 0 && p.mid == r.smid ? 1 : 0);
        o.addProperty("s_anonymous", 0);
        o.addProperty("review", r.text);
        o.add("media_list", mediaList(r.media));
        o.addProperty("liked", viewer != null && r.likes.contains(viewer.id) ? 1 : 0);
        o.addProperty("is_author", p != null && p.mid == r.mid ? 1 : 0);
        o.addProperty("anonymous", r.anonymous);
        List<JsonElement> subs = r.prid == 0 ? reviewList(r.pid, r.id, viewer) : new ArrayList<>();
        o.addProperty("sub_review_cnt", subs.size());
        if (withSubs) {
            JsonArray first = new JsonArray();
            for (JsonElement s : subs) {
                if (first.size() < 2) {
                    first.add(s);
                }
            }
            o.add("sub_review", first);
        }
        if (viewer != null && author != null && viewer.id != author.id) {
            o.add("relation", relation(author, viewer));
        }
        return o;
    }

    private JsonObject topic(TopicRec t, MemberRec viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("cid", t.cid);
        o.addProperty("topic", t.name);
        o.addProperty("cover", t.cover);
        ImageRec cover = images.get(t.cover);
        if (cover != null) {
            // The 团 page's topic tile (TopicSelectHolder).
            o.addProperty("cover_3", cover.url);
        }
        o.addProperty("brief", t.brief);
        o.addProperty("mid", 0);
        o.addProperty("atts", t.followers.size());
        o.addProperty("atted", viewer != null && t.followers.contains(viewer.id) ? 1 : 0);
        o.addProperty("atts_title", t.followers.size() + " 人关注");
        o.addProperty("ct", 0);
        o.addProperty("status", 0);
        o.addProperty("searchable", 1);
        long count = 0;
        for (PostRec p : posts.values()) {
            if (p.tid == t.id && !p.deleted) {
                count++;
            }
        }
        o.addProperty("posts", count);
        o.addProperty("type", t.type);
        o.addProperty("sort_type", "new");
        return o;
    }

    private JsonObject label(LabelRec l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("txt", l.text);
        long count = 0;
        for (PostRec p : posts.values()) {
            if (p.labels.contains(l.id) && !p.deleted) {
                count++;
            }
        }
        o.addProperty("cnt_post", count);
        o.addProperty("time", l.ct);
        o.addProperty("sort_type", "new");
        return o;
    }

    private JsonObject image(ImageRec img) {
        JsonObject o = new JsonObject();
        o.addProperty("id", img.id);
        o.addProperty("fmt", img.fmt);
        o.addProperty("type", img.video ? 1 : 2);
        JsonObject source = new JsonObject();
        source.addProperty("url", img.cover != null ? img.cover : img.url);
        source.addProperty("w", img.w);
        source.addProperty("h", img.h);
        o.add("origin", source);
        o.add("small", source);
        if (img.video) {
            JsonObject video = new JsonObject();
            video.addProperty("id", img.id);
            video.addProperty("w", img.w);
            video.addProperty("h", img.h);
            video.addProperty("dur", img.duration);
            video.addProperty("play_cnt", 0);
            JsonObject url = new JsonObject();
            url.addProperty("url", img.url);
            url.addProperty("uniqueKey", String.valueOf(img.id));
            url.addProperty("expired", 0);
            JsonArray urls = new JsonArray();
            urls.add(url);
            JsonObject quality = new JsonObject();
            quality.addProperty("resolution", img.h);
            quality.add("urls", urls);
            JsonArray qualities = new JsonArray();
            qualities.add(quality);
            video.add("qualities", qualities);
            o.add("video", video);
        }
        return o;
    }

    private JsonArray mediaList(List<Long> ids) {
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            ImageRec img = images.get(id);
            if (img != null) {
                list.add(image(img));
            }
        }
        return list;
    }

    private JsonObject message(MessageRec m) {
        JsonObject o = new JsonObject();
        o.addProperty("msgid", m.msgid);
        o.addProperty("session_id", m.sessionId);
        o.addProperty("session_type", m.sessionType);
        o.addProperty("fromuser", m.from);
        o.addProperty("touser", m.to);
        o.addProperty("content", m.content);
        o.addProperty("time", m.time);
        MemberRec from = members.get(m.from);
        if (from != null) {
            o.add("from", member(from, null));
        }
        o.addProperty("mtype", m.mtype);
        o.addProperty("status", 0);
        o.addProperty("localid", m.localId);
        return o;
    }

    // ---- paging and JSON helpers ----

    /** PagedResult: cursor is the offset of the next page, more is 1 while items remain. */
    private static JsonObject page(Call c, List<JsonElement> all) {
        int offset = 0;
        try {
            offset = Integer.parseInt(str(c.body, "cursor"));
        } catch (NumberFormatException ignored) {
            // First page.
        }
        int limit = (int) num(c.body, "limit");
        if (limit <= 0 || limit > 100) {
            limit = PAGE;
        }
        offset = Math.max(0, Math.min(offset, all.size()));
        int end = Math.min(all.size(), offset + limit);
        JsonArray list = new JsonArray();
        for (JsonElement e : all.subList(offset, end)) {
            list.add(e);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("cursor", String.valueOf(end));
        out.addProperty("more", end < all.size() ? 1 : 0);
        out.addProperty("total", all.size());
        out.addProperty("position", offset);
        return out;
    }

    private static List<JsonElement> toList(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }

    private void addIds(List<Long> into, JsonArray from) {
        if (from == null) {
            return;
        }
        for (JsonElement e : from) {
            long id = e.isJsonObject() ? num(e.getAsJsonObject(), "id") : e.isJsonPrimitive() ? toLong(e.getAsJsonPrimitive()) : 0;
            if (id != 0) {
                into.add(id);
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? toLong(e.getAsJsonPrimitive()) : 0;
    }

    private static long toLong(JsonPrimitive p) {
        try {
            return p.isBoolean() ? (p.getAsBoolean() ? 1 : 0) : (long) Double.parseDouble(p.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static final class Base64Url {
        static String encode(byte[] bytes) {
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
    }
}
