// Local stand-in for the app's own backend (the calls in ApiService), for local runs and tests.
// Users, videos and likes live in memory, seeded from backend-seed.json. Text calls carry CryptLib
// cipher text (key "YOUR_ENCRYPTION_KEY") of a JSON object; upload calls are multipart/form-data.
// Every answer is the cipher text of {"msg": ..., "status_code": 1 or 0, "info": ...}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltenor.uv.security.CryptLib;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handle is the only entry point. Dispatch sends the two upload calls through Multipart parsing
 * and then auth. It sends every other call through decryption and a switch. Any Fail or
 * RuntimeException is turned into a status-0 answer before encryption, so only a failure to
 * encrypt escapes as an exception. Ids are list positions plus one, and no user or video is ever
 * removed, so users.get(id - 1) and videos.get(id - 1) always find the right entry.
 */
final class Backend {
    static final String KEY = "YOUR_ENCRYPTION_KEY";
    static final int PAGE_SIZE = 5;

    private static final class User {
        int id;
        String email, password, displayName, token, profilePic = "", deviceType = "", deviceToken = "";
    }

    private static final class Video {
        int id, uploader;
        String title, video, thumb, created, updated;
        long views, downloads;
        boolean active;
    }

    /** Answers status 0 with this message. */
    private static final class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    private final StubServer server;
    private final CryptLib crypt;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();      // user_id = index + 1
    private final List<Video> videos = new ArrayList<>();    // video_auto_id = index + 1
    private final Map<Integer, Set<Integer>> likes = new HashMap<>(); // user id -> video ids, in like order

    Backend(StubServer server, JsonObject seed) {
        this.server = server;
        try {
            crypt = new CryptLib();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            addUser(str(u, "email"), str(u, "password"), str(u, "display_name")).profilePic = str(u, "profile_pic");
        }
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            User uploader = userByEmail(str(v, "uploader"));
            if (uploader == null) throw new IllegalStateException("seed video by unknown user " + v);
            Video video = addVideo(uploader, str(v, "title"), str(v, "video"), str(v, "thumb"), str(v, "created"));
            video.views = v.get("views").getAsLong();
            video.downloads = v.get("downloads").getAsLong();
            video.active = !v.has("active") || v.get("active").getAsBoolean();
        }
    }

    /** Answers one call: the cipher text of the answer JSON. */
    String handle(String call, String contentType, byte[] body) {
        JsonObject answer;
        try {
            answer = dispatch(call, contentType, body);
        } catch (Fail f) {
            answer = answer(f.getMessage(), 0, new JsonObject());
        } catch (RuntimeException e) {
            answer = answer("Server error: " + e, 0, new JsonObject());
        }
        try {
            return crypt.encryptPlainTextWithRandomIV(answer.toString(), KEY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject dispatch(String call, String contentType, byte[] body) throws Fail {
        if (call.equals("update_profile_pic") || call.equals("upload_video")) {
            Map<String, Multipart.Part> parts;
            try {
                parts = Multipart.parse(contentType, body);
            } catch (IllegalArgumentException e) {
                throw new Fail("Invalid request");
            }
            JsonObject fields = new JsonObject();
            parts.forEach((name, part) -> {
                if (part.filename == null) fields.addProperty(name, part.text());
            });
            User me = auth(fields);
            return call.equals("upload_video") ? uploadVideo(me, fields, parts) : updateProfilePic(me, parts);
        }
        JsonObject req;
        try {
            req = JsonParser.parseString(crypt.decryptCipherTextWithRandomIV(
                    new String(body, StandardCharsets.UTF_8), KEY)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail("Invalid request");
        }
        switch (call) {
            case "signup": return signup(req);
            case "list_video": return listVideo(req);
            case "list_profile_video": return listProfileVideo(req);
            case "list_my_like_video": return listMyLikeVideo(req);
            case "like_dislike": return likeDislike(req);
            case "update_profile": return updateProfile(req);
            default: throw new Fail("Unknown call " + call);
        }
    }

    private JsonObject signup(JsonObject req) throws Fail {
        String email = str(req, "email").trim(), password = str(req, "password"), name = str(req, "display_name").trim();
        if (email.isEmpty() || password.isEmpty() || name.isEmpty()) {
            throw new Fail("email, password and display_name are required");
        }
        if (userByEmail(email) != null) throw new Fail("Email already registered");
        User u = addUser(email, password, name);
        u.deviceType = str(req, "device_type");
        u.deviceToken = str(req, "device_token");
        return answer("Sign up successful", 1, userInfo(u));
    }

    private JsonObject listVideo(JsonObject req) throws Fail {
        // No login is needed here. With neither user_id nor user_token, the answer has no viewer,
        // so every like_by_me is "0". If either field is present, auth runs and rejects a pair
        // that does not match.
        User me = str(req, "user_id").isEmpty() && str(req, "user_token").isEmpty() ? null : auth(req);
        return answer("Video list", 1, rows(page(activeVideosNewestFirst(null), req, true), me));
    }

    private JsonObject listProfileVideo(JsonObject req) throws Fail {
        String profile = str(req, "profile_user_id");
        User me = !profile.isEmpty() && str(req, "user_id").isEmpty() && str(req, "user_token").isEmpty() ? null : auth(req);
        // An empty profile_user_id lists the caller's own videos. That is why the condition above
        // forces auth in that case, so that me is never null when me.id is read.
        return answer("Video list", 1, rows(page(activeVideosNewestFirst(profile.isEmpty() ? String.valueOf(me.id) : profile), req, true), me));
    }

    private JsonObject listMyLikeVideo(JsonObject req) throws Fail {
        User me = auth(req);
        List<Video> liked = new ArrayList<>();
        for (int id : likes.getOrDefault(me.id, Set.of())) {
            Video v = videos.get(id - 1);
            if (v.active) liked.add(0, v); // most recently liked first
        }
        return answer("Liked videos", 1, rows(page(liked, req, false), me));
    }

    private JsonObject likeDislike(JsonObject req) throws Fail {
        User me = auth(req);
        Video v = videoById(str(req, "video_auto_id"));
        if (v == null || !v.active) throw new Fail("Video not found");
        Set<Integer> mine = likes.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
        switch (str(req, "action")) {
            case "1": mine.add(v.id); return answer("Video liked", 1, row(v, me));
            case "2": mine.remove(v.id); return answer("Video unliked", 1, row(v, me));
            default: throw new Fail("action must be 1 (like) or 2 (unlike)");
        }
    }

    private JsonObject updateProfile(JsonObject req) throws Fail {
        User me = auth(req);
        String name = str(req, "display_name").trim(), email = str(req, "email").trim();
        User owner = email.isEmpty() ? null : userByEmail(email);
        if (owner != null && owner != me) throw new Fail("Email already registered");
        if (!name.isEmpty()) me.displayName = name;
        if (!email.isEmpty()) me.email = email;
        return answer("Profile updated", 1, userInfo(me));
    }

    private JsonObject updateProfilePic(User me, Map<String, Multipart.Part> parts) throws Fail {
        Multipart.Part file = parts.get("file");
        if (file == null || file.filename == null || file.data.length == 0) throw new Fail("file is required");
        me.profilePic = server.storeUpload(file.filename, file.data);
        return answer("Profile picture updated", 1, userInfo(me));
    }

    private JsonObject uploadVideo(User me, JsonObject fields, Map<String, Multipart.Part> parts) throws Fail {
        String title = str(fields, "video_title").trim();
        Multipart.Part video = parts.get("file_video"), thumb = parts.get("file_thumbnail");
        if (title.isEmpty() || video == null || video.filename == null || video.data.length == 0
                || thumb == null || thumb.filename == null || thumb.data.length == 0) {
            throw new Fail("video_title, file_video and file_thumbnail are required");
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Video v = addVideo(me, title, server.storeUpload(video.filename, video.data),
                server.storeUpload(thumb.filename, thumb.data), now);
        v.active = true;
        return answer("Video uploaded", 1, row(v, me));
    }

    // ---- helpers ----

    private User auth(JsonObject req) throws Fail {
        User u = userById(str(req, "user_id"));
        String token = str(req, "user_token");
        // Each token is 16 random bytes written as 32 hex characters, drawn when addUser runs.
        // Seeded users therefore get fresh tokens on every start, and a token kept from an earlier
        // run fails here.
        if (u == null || token.isEmpty() || !u.token.equals(token)) throw new Fail("Invalid user");
        return u;
    }

    /** One page of PAGE_SIZE by page_no ("1" when absent); without page_no and !required, all. */
    private static List<Video> page(List<Video> all, JsonObject req, boolean required) throws Fail {
        String pageNo = str(req, "page_no");
        if (pageNo.isEmpty() && !required) return all;
        int page;
        try {
            page = pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo.trim());
        } catch (NumberFormatException e) {
            throw new Fail("Invalid page_no");
        }
        if (page < 1) throw new Fail("Invalid page_no");
        // Worked example: page_no 3 gives from = 10, so the page holds rows 10 to 14. The long
        // arithmetic stops a huge page number from overflowing, and a start past the end gives an
        // empty list.
        long from = (long) (page - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }

    /** Active videos, newest first; only those by the given uploader id when it is not null. */
    private List<Video> activeVideosNewestFirst(String uploaderId) {
        List<Video> out = new ArrayList<>();
        for (int i = videos.size() - 1; i >= 0; i--) {
            Video v = videos.get(i);
            if (v.active && (uploaderId == null || String.valueOf(v.uploader).equals(uploaderId))) out.add(v);
        }
        return out;
    }

    private User addUser(String email, String password, String displayName) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.password = password;
        u.displayName = displayName;
        byte[] token = new byte[16];
        random.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) hex.append(String.format("%02x", b));
        u.token = hex.toString();
        users.add(u);
        return u;
    }

    private Video addVideo(User uploader, String title, String video, String thumb, String created) {
        Video v = new Video();
        v.id = videos.size() + 1;
        v.uploader = uploader.id;
        v.title = title;
        v.video = video;
        v.thumb = thumb;
        v.created = created;
        v.updated = created;
        videos.add(v);
        return v;
    }

    private User userByEmail(String email) {
        // The match ignores case. Signup and update_profile therefore treat "A@x" and "a@x" as the
        // same registered address.
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User userById(String id) {
        for (User u : users) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    private Video videoById(String id) {
        for (Video v : videos) if (String.valueOf(v.id).equals(id)) return v;
        return null;
    }

    private JsonObject userInfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", String.valueOf(u.id));
        o.addProperty("user_token", u.token);
        o.addProperty("user_role", "user");
        o.addProperty("login_through", "normal");
        o.addProperty("display_name", u.displayName);
        o.addProperty("email", u.email);
        o.addProperty("password", u.password);
        o.addProperty("thirdparty_id", "");
        o.addProperty("profile_pic", server.mediaUrl(u.profilePic));
        o.addProperty("device_type", u.deviceType);
        o.addProperty("device_token", u.deviceToken);
        return o;
    }

    private JsonArray rows(List<Video> list, User viewer) {
        JsonArray out = new JsonArray();
        for (Video v : list) out.add(row(v, viewer));
        return out;
    }

    private JsonObject row(Video v, User viewer) {
        User by = users.get(v.uploader - 1);
        boolean liked = viewer != null && likes.getOrDefault(viewer.id, Set.of()).contains(v.id);
        JsonObject o = new JsonObject();
        o.addProperty("video_auto_id", String.valueOf(v.id));
        o.addProperty("video_upload_by", String.valueOf(v.uploader));
        o.addProperty("video_title", v.title);
        o.addProperty("video_thumb_url", server.mediaUrl(v.thumb));
        o.addProperty("video_url", server.mediaUrl(v.video));
        o.addProperty("video_total_downloads", String.valueOf(v.downloads));
        o.addProperty("video_total_views", String.valueOf(v.views));
        o.addProperty("video_is_active", v.active ? "1" : "0");
        o.addProperty("video_created_date", v.created);
        o.addProperty("video_updated_date", v.updated);
        o.addProperty("display_name", by.displayName);
        o.addProperty("profile_pic", server.mediaUrl(by.profilePic));
        o.addProperty("like_by_me", liked ? "1" : "0");
        return o;
    }

    private static JsonObject answer(String msg, int status, JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        o.addProperty("status_code", status);
        o.add("info", info);
        return o;
    }

    /** The value as a string; "" when absent, null or not a plain value. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }
}
