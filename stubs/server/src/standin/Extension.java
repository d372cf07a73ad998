/*
 * Part of the stand-in server (see StandInServer): the extension tab's child songs and cartoons —
 * series, their seasons and episodes, recommendations, and each child's watching history, which
 * the plays that the app reports make.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Extension extends ContentHandler {
    Extension(State state, ApiHandler api) {
        super(state, api);
    }

    @Override
    Response handle(String path, Request req, JsonObject child) {
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[0].equals("teaching") && (parts[2].equals("song") || parts[2].equals("cartoon"))) {
            String type = parts[2];
            switch (parts[1] + "/" + parts[3]) {
                case "series/list": return Response.ok(series(type, -1));
                case "series/banner-list": return Response.ok(series(type, -1).subList(0, 1));
                case "series/page": return Response.ok(api.page(series(type, -1), req.queryInt("current", 1), req.queryInt("size", 10)));
                case "series/recommend-list": {
                    List<Map<String, Object>> others = series(type, req.queryInt("seriesId", 0));
                    return Response.ok(others.subList(0, Math.min(req.queryInt("size", 4), others.size())));
                }
                case "episode/history-list": return Response.ok(history(type, child));
                default: return null;
            }
        }
        switch (path) {
            case "teaching/season/list": {
                JsonObject s = seriesData(req.queryInt("seriesId", 0));
                return s == null ? Response.fail(1030, "系列不存在") : Response.ok(seriesBean(s).get("seasonList"));
            }
            case "teaching/episode/list": {
                List<Object> list = new ArrayList<>();
                for (JsonObject[] e : episodes()) {
                    if (e[1].get("seasonId").getAsInt() == req.queryInt("seasonId", 0)) list.add(episodeBean(e));
                }
                return Response.ok(list);
            }
            case "teaching/episode/get": {
                JsonObject[] e = episode(req.queryInt("episodeId", 0));
                if (e == null) return Response.fail(1031, "视频不存在");
                Map<String, Object> bean = episodeBean(e);
                bean.put("seasonId", e[1].get("seasonId").getAsInt());
                bean.put("seasonName", e[1].get("name").getAsString());
                bean.put("seriesId", e[0].get("seriesId").getAsInt());
                bean.put("seriesName", e[0].get("name").getAsString());
                bean.put("videoUrl", MEDIA + "video/episode_" + bean.get("episodeId") + ".mp4");
                return Response.ok(bean);
            }
            case "teaching/episode/play": {
                JsonElement id = req.json().get("episodeId");
                if (id == null || id.isJsonNull() || episode(id.getAsInt()) == null) return Response.fail(1031, "视频不存在");
                String key = State.childId(child) + ":" + id.getAsInt();
                state.episodePlays.remove(key);
                state.episodePlays.add(0, key);
                return Response.ok(true);
            }
            default: return null;
        }
    }

    private List<Map<String, Object>> series(String type, int leaveOut) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : state.extension.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("type").getAsString().equals(type) && s.get("seriesId").getAsInt() != leaveOut) list.add(seriesBean(s));
        }
        return list;
    }

    private JsonObject seriesData(int id) {
        for (JsonElement e : state.extension.getAsJsonArray("series")) {
            if (e.getAsJsonObject().get("seriesId").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private Map<String, Object> seriesBean(JsonObject s) {
        List<Object> seasons = new ArrayList<>();
        for (JsonElement e : s.getAsJsonArray("seasons")) {
            JsonObject season = e.getAsJsonObject();
            int id = season.get("seasonId").getAsInt();
            seasons.add(state.map("seasonId", id, "name", season.get("name").getAsString(),
                    "episodeCount", season.getAsJsonArray("episodes").size(), "coverUrl", MEDIA + "season_" + id + ".png"));
        }
        int id = s.get("seriesId").getAsInt();
        return state.map("seriesId", id, "name", s.get("name").getAsString(), "coverUrl", MEDIA + "series_" + id + ".png",
                "seasonCount", seasons.size(), "seasonList", seasons);
    }

    /** Every episode with its series and season: {series, season, episode number as "sortNo", its name}. */
    private List<JsonObject[]> episodes() {
        List<JsonObject[]> list = new ArrayList<>();
        for (JsonElement s : state.extension.getAsJsonArray("series")) {
            for (JsonElement season : s.getAsJsonObject().getAsJsonArray("seasons")) {
                int n = 0;
                for (JsonElement name : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject e = new JsonObject();
                    e.addProperty("sortNo", ++n);
                    e.addProperty("episodeId", season.getAsJsonObject().get("seasonId").getAsInt() * 10 + n);
                    e.addProperty("name", name.getAsString());
                    list.add(new JsonObject[]{s.getAsJsonObject(), season.getAsJsonObject(), e});
                }
            }
        }
        return list;
    }

    private JsonObject[] episode(int id) {
        for (JsonObject[] e : episodes()) {
            if (e[2].get("episodeId").getAsInt() == id) return e;
        }
        return null;
    }

    private Map<String, Object> episodeBean(JsonObject[] e) {
        int id = e[2].get("episodeId").getAsInt();
        return state.map("episodeId", id, "name", e[2].get("name").getAsString(),
                "coverUrl", MEDIA + "episode_" + id + ".png", "sortNo", e[2].get("sortNo").getAsInt());
    }

    /** The child's last episode of each season of this type, the latest first. */
    private List<Object> history(String type, JsonObject child) {
        Map<Integer, Object> bySeason = new LinkedHashMap<>();
        for (String key : state.episodePlays) {
            String[] k = key.split(":");
            JsonObject[] e = episode(Integer.parseInt(k[1]));
            if (Integer.parseInt(k[0]) != State.childId(child) || !e[0].get("type").getAsString().equals(type)) continue;
            bySeason.putIfAbsent(e[1].get("seasonId").getAsInt(), state.map("episodeId", e[2].get("episodeId").getAsInt(),
                    "name", e[2].get("name").getAsString(), "seasonId", e[1].get("seasonId").getAsInt(), "seasonName", e[1].get("name").getAsString(),
                    "seriesId", e[0].get("seriesId").getAsInt(), "seriesName", e[0].get("name").getAsString(),
                    "coverUrl", MEDIA + "episode_" + e[2].get("episodeId").getAsInt() + ".png", "sortNo", e[2].get("sortNo").getAsInt()));
        }
        return new ArrayList<>(bySeason.values());
    }
}
