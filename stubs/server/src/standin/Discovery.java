/*
 * Part of the stand-in server (see StandInServer): the discovery tab's videos — banners, teaching
 * ideas, level effects by level, and star works with the plays and likes that the app records.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Discovery extends ContentHandler {
    Discovery(State state, ApiHandler api) {
        super(state, api);
    }

    @Override
    Response handle(String path, Request req, JsonObject child) {
        int size = req.queryInt("size", 4);
        int current = req.queryInt("starVideoId", -1);
        switch (path) {
            case "discovery/banner-list": return Response.ok(state.discovery.getAsJsonArray("banners"));
            case "discovery/video/idea/home-list": return Response.ok(first(ideas(), 4));
            case "discovery/video/idea/all-list": return Response.ok(ideas());
            case "discovery/video/idea/random-list": return Response.ok(random(ideas(), "discoveryVideoId", current, size));
            case "discovery/video/effect/home-list": return Response.ok(first(effects(), 4));
            case "discovery/video/effect/random-list": return Response.ok(random(effects(), "discoveryVideoId", current, size));
            case "discovery/video/effect/all-lv-list": {
                List<Object> levels = new ArrayList<>();
                for (JsonElement l : state.discovery.getAsJsonArray("effectLevels")) {
                    JsonObject level = l.getAsJsonObject();
                    levels.add(state.map("code", level.get("code").getAsString(), "text", level.get("text").getAsString(),
                            "videoList", effects().stream().filter(v -> level.get("code").getAsString().equals(v.get("lv"))).collect(Collectors.toList())));
                }
                return Response.ok(levels);
            }
            case "discovery/video/get": {
                Map<String, Object> video = find(concat(ideas(), effects()), "discoveryVideoId", req.queryInt("discoveryVideoId", 0));
                return video == null ? Response.fail(1020, "视频不存在") : Response.ok(video);
            }
            case "star/video/home-list": return Response.ok(first(stars(child), 4));
            case "star/video/random-list": return Response.ok(random(stars(child), "starVideoId", current, size));
            case "star/video/new-list": {
                List<Map<String, Object>> list = stars(child);
                list.sort(Comparator.comparingInt(v -> (int) v.get("daysAgo")));
                return Response.ok(first(list, size));
            }
            case "star/video/popular-list": {
                List<Map<String, Object>> list = stars(child);
                list.sort(Comparator.comparingInt((Map<String, Object> v) -> (int) v.get("playCount")).reversed());
                return Response.ok(first(list, size));
            }
            case "star/video/page": return Response.ok(api.page(stars(child), req.queryInt("current", 1), req.queryInt("size", 10)));
            case "star/video/get": {
                Map<String, Object> video = find(stars(child), "starVideoId", req.queryInt("starVideoId", 0));
                return video == null ? Response.fail(1020, "视频不存在") : Response.ok(video);
            }
            case "star/video/play": return star(req.json(), id -> state.starPlays.merge(id, 1, Integer::sum));
            case "star/video/like": return star(req.json(), id -> state.starLikes.add(State.childId(child) + ":" + id));
            case "star/video/cancel-like": return star(req.json(), id -> state.starLikes.remove(State.childId(child) + ":" + id));
            default: return null;
        }
    }

    private Response star(JsonObject body, java.util.function.IntConsumer change) {
        JsonElement id = body.get("starVideoId");
        if (id == null || id.isJsonNull() || starData(id.getAsInt()) == null) return Response.fail(1020, "视频不存在");
        change.accept(id.getAsInt());
        return Response.ok(true);
    }

    private JsonObject starData(int id) {
        for (JsonElement e : state.discovery.getAsJsonArray("stars")) {
            if (e.getAsJsonObject().get("starVideoId").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private List<Map<String, Object>> ideas() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : state.discovery.getAsJsonArray("ideas")) list.add(video(e.getAsJsonObject(), null));
        return list;
    }

    private List<Map<String, Object>> effects() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement l : state.discovery.getAsJsonArray("effectLevels")) {
            for (JsonElement e : l.getAsJsonObject().getAsJsonArray("videos")) list.add(video(e.getAsJsonObject(), l.getAsJsonObject()));
        }
        return list;
    }

    private Map<String, Object> video(JsonObject v, JsonObject level) {
        int id = v.get("discoveryVideoId").getAsInt();
        return state.map("discoveryVideoId", id, "name", v.get("name").getAsString(), "intro", v.get("intro").getAsString(),
                "coverUrl", MEDIA + "discovery_" + id + ".png", "videoUrl", MEDIA + "video/discovery_" + id + ".mp4",
                "lv", level == null ? null : level.get("code").getAsString(), "lvText", level == null ? null : level.get("text").getAsString());
    }

    /** The star works with the plays and likes recorded so far, and whether this child likes each. */
    private List<Map<String, Object>> stars(JsonObject child) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : state.discovery.getAsJsonArray("stars")) {
            JsonObject v = e.getAsJsonObject();
            int id = v.get("starVideoId").getAsInt();
            long likes = state.starLikes.stream().filter(k -> k.endsWith(":" + id)).count();
            list.add(state.map("starVideoId", id, "name", v.get("name").getAsString(), "intro", v.get("intro").getAsString(),
                    "coverUrl", MEDIA + "star_" + id + ".png", "videoUrl", MEDIA + "video/star_" + id + ".mp4",
                    "shareUrl", "http://" + StandInServer.WEB_HOST + "/star/video?starVideoId=" + id,
                    "playCount", v.get("playCount").getAsInt() + state.starPlays.getOrDefault(id, 0),
                    "likeCount", v.get("likeCount").getAsInt() + (int) likes,
                    "likeFlag", state.starLikes.contains(State.childId(child) + ":" + id), "daysAgo", v.get("daysAgo").getAsInt()));
        }
        return list;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String idKey, int id) {
        return list.stream().filter(v -> Integer.valueOf(id).equals(v.get(idKey))).findFirst().orElse(null);
    }

    private static List<Map<String, Object>> concat(List<Map<String, Object>> a, List<Map<String, Object>> b) {
        List<Map<String, Object>> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static <T> List<T> first(List<T> list, int size) {
        return new ArrayList<>(list.subList(0, Math.min(size, list.size())));
    }

    /** Up to size videos in random order, leaving out the one being watched. */
    private static List<Map<String, Object>> random(List<Map<String, Object>> list, String idKey, int current, int size) {
        List<Map<String, Object>> others = list.stream().filter(v -> !Integer.valueOf(current).equals(v.get(idKey))).collect(Collectors.toList());
        Collections.shuffle(others);
        return first(others, size);
    }
}
