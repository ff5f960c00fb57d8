// Local stand-in for the outside feed server the app reads with plain GETs (paths under
// /aweme/v1/), for local runs and tests: trending feed, hashtag challenges, a challenge's videos,
// a user's posts and user totals, all from feed-catalogue.json. Challenges are the #hashtags
// found in the descs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handle picks a route by path, adding a trailing slash when it is missing. It builds each list
 * with awemePage, whose cursor is the offset after the last item returned. The feed and post
 * routes rename that cursor max_cursor. A challenge cid is 10001 plus the tag's index in
 * first-seen catalogue order. The count parameter is clamped to 1..50, and any unparsable number
 * falls back to its default.
 */
final class Feed {
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    private final StubServer server;
    private final Map<String, JsonObject> authors = new HashMap<>(); // by uid
    private final List<JsonObject> videos = new ArrayList<>();       // feed order
    private final List<String> hashtags = new ArrayList<>();         // cid = 10001 + index

    Feed(StubServer server, JsonObject catalogue) {
        this.server = server;
        for (JsonElement e : catalogue.getAsJsonArray("authors")) {
            authors.put(e.getAsJsonObject().get("uid").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (!authors.containsKey(v.get("author").getAsString())) throw new IllegalStateException("unknown author in " + v);
            videos.add(v);
            for (String tag : tags(v)) if (!hashtags.contains(tag)) hashtags.add(tag);
        }
    }

    /** The answer for a GET under /aweme/v1/, or null for an unknown path or user (sent as 404). */
    JsonObject handle(String path, Map<String, String> q) {
        switch (path.endsWith("/") ? path : path + "/") {
            case "/aweme/v1/feed/": {
                int from = (int) Math.min(Integer.MAX_VALUE, Math.max(0, number(q, "max_cursor", 0)));
                JsonObject o = awemePage(videos, from, count(q, 6));
                o.addProperty("max_cursor", o.remove("cursor").getAsInt());
                o.addProperty("min_cursor", from);
                return o;
            }
            case "/aweme/v1/challenge/search/": {
                // A leading # is dropped, and each lowercase tag is matched by substring, so an
                // empty keyword lists every hashtag.
                String keyword = q.getOrDefault("keyword", "").trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
                JsonArray list = new JsonArray();
                for (int i = 0; i < hashtags.size(); i++) {
                    if (!hashtags.get(i).contains(keyword)) continue;
                    JsonObject info = new JsonObject();
                    info.addProperty("cid", String.valueOf(10001 + i));
                    info.addProperty("cha_name", hashtags.get(i));
                    JsonObject item = new JsonObject();
                    item.add("challenge_info", info);
                    list.add(item);
                }
                JsonObject o = new JsonObject();
                o.add("challenge_list", list);
                return o;
            }
            case "/aweme/v1/challenge/aweme/": {
                long index = number(q, "ch_id", 0) - 10001;
                List<JsonObject> tagged = new ArrayList<>();
                if (index >= 0 && index < hashtags.size()) {
                    for (JsonObject v : videos) if (tags(v).contains(hashtags.get((int) index))) tagged.add(v);
                }
                return awemePage(tagged, (int) Math.min(Integer.MAX_VALUE, Math.max(0, number(q, "cursor", 0))), count(q, 20));
            }
            case "/aweme/v1/aweme/post/": {
                String uid = q.getOrDefault("user_id", "");
                if (!authors.containsKey(uid)) return null;
                List<JsonObject> posts = new ArrayList<>();
                for (JsonObject v : videos) if (v.get("author").getAsString().equals(uid)) posts.add(v);
                JsonObject o = awemePage(posts, (int) Math.min(Integer.MAX_VALUE, Math.max(0, number(q, "max_cursor", 0))), count(q, 20));
                o.addProperty("max_cursor", o.remove("cursor").getAsInt());
                return o;
            }
            case "/aweme/v1/user/": {
                JsonObject author = authors.get(q.getOrDefault("user_id", ""));
                if (author == null) return null;
                String uid = author.get("uid").getAsString();
                long favorited = 0;
                for (JsonObject v : videos) if (v.get("author").getAsString().equals(uid)) favorited += v.get("digg_count").getAsLong();
                JsonObject user = new JsonObject();
                user.addProperty("uid", uid);
                user.addProperty("total_favorited", favorited);
                user.addProperty("follower_count", author.get("follower_count").getAsLong());
                user.addProperty("following_count", author.get("following_count").getAsLong());
                JsonObject share = new JsonObject();
                share.addProperty("share_url", server.baseUrl() + "aweme/v1/user/?user_id=" + uid);
                user.add("share_info", share);
                JsonObject o = new JsonObject();
                o.add("user", user);
                return o;
            }
            default:
                return null;
        }
    }

    /** {"aweme_list": [...], "has_more": 1|0, "cursor": next offset} for list[from, from + count). */
    private JsonObject awemePage(List<JsonObject> list, int from, int count) {
        int to = (int) Math.min(list.size(), (long) from + count);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(aweme(list.get(i)));
        JsonObject o = new JsonObject();
        o.add("aweme_list", items);
        o.addProperty("has_more", to < list.size() ? 1 : 0);
        // Math.max keeps the cursor at from when from lies past the end of the list, because to is
        // then smaller than from. Example: with 8 videos, from 6 and count 6 give items 6 and 7,
        // has_more 0 and cursor 8.
        o.addProperty("cursor", Math.max(from, to));
        return o;
    }

    private JsonObject aweme(JsonObject v) {
        JsonObject a = authors.get(v.get("author").getAsString());
        String videoUrl = server.mediaUrl(v.get("video").getAsString());
        String coverUrl = server.mediaUrl(v.get("cover").getAsString());
        JsonObject video = new JsonObject();
        video.add("play_addr", urls(videoUrl));
        video.add("play_addr_264", urls(videoUrl));
        video.add("cover", urls(coverUrl));
        video.add("origin_cover", urls(coverUrl));
        JsonObject author = new JsonObject();
        for (String key : new String[]{"uid", "unique_id", "nickname", "signature"}) author.add(key, a.get(key));
        author.add("avatar_medium", urls(server.mediaUrl(a.get("avatar").getAsString())));
        JsonObject music = new JsonObject();
        music.add("title", v.get("music_title"));
        music.add("owner_nickname", v.get("music_owner"));
        JsonObject o = new JsonObject();
        o.add("aweme_id", v.get("aweme_id"));
        o.add("desc", v.get("desc"));
        o.addProperty("share_url", videoUrl);
        o.add("video", video);
        o.add("author", author);
        o.add("music", music);
        return o;
    }

    private static JsonObject urls(String url) {
        JsonArray list = new JsonArray();
        list.add(url);
        JsonObject o = new JsonObject();
        o.add("url_list", list);
        return o;
    }

    private static List<String> tags(JsonObject video) {
        List<String> out = new ArrayList<>();
        Matcher m = HASHTAG.matcher(video.get("desc").getAsString());
        while (m.find()) out.add(m.group(1).toLowerCase(Locale.ROOT));
        return out;
    }

    private static int count(Map<String, String> q, int fallback) {
        return (int) Math.max(1, Math.min(50, number(q, "count", fallback)));
    }

    private static long number(Map<String, String> q, String key, long fallback) {
        try {
            return Long.parseLong(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
