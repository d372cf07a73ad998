/*
 * Part of the stand-in server (see StandInServer): the in-memory state, seeded from
 * stubs/server/data/users.json — parents, their children and classes, teacher letters, lesson
 * questions, other students for the rankings, headwear, the coin mall's products, the latest app
 * version — and what the run adds: coins granted and spent, tokens, SMS codes, listening and watching done today, claimed coins, read letters, lessons
 * finished with their answers, feedback, received logs and uploads.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class State {
    /** A parent account and the child chosen for its token. */
    public static class Session {
        public final JsonObject user;
        public int childId;

        Session(JsonObject user, int childId) {
            this.user = user;
            this.childId = childId;
        }
    }

    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> letters = new ArrayList<>();
    public final List<JsonObject> headwears = new ArrayList<>();
    /** The coin mall's products: headwear (with its avatarFrameId) and physical ones. */
    public final List<JsonObject> commodities = new ArrayList<>();
    /** Per child: coins granted and spent, newest last. */
    public final Map<Integer, List<Map<String, Object>>> coinRecords = new ConcurrentHashMap<>();
    /** Other institutions' and classes' students, with the minutes they listened, for the rankings. */
    public final List<JsonObject> rankPeers = new ArrayList<>();
    public JsonObject rankShare;
    /** Each lesson's questions (courseLessonId → topics). */
    public final Map<String, JsonArray> lessonTopics = new HashMap<>();
    /** Lessons finished ("instStudentCourseId:courseLessonId"), their last answers, and feedback. */
    public final Set<String> lessonsDone = ConcurrentHashMap.newKeySet();
    public final Map<String, JsonArray> lessonAnswers = new ConcurrentHashMap<>();
    /** Month-test videos checked in ("instStudentCourseId:courseMaterialId"), with the keys of the recorded videos. */
    public final Map<String, String> checkIns = new ConcurrentHashMap<>();
    public final List<JsonObject> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
    public JsonObject latestVersion;
    /** The discovery tab's videos; the star works' plays and likes ("instStudentId:starVideoId") recorded by the run. */
    public JsonObject discovery;
    public final Map<Integer, Integer> starPlays = new ConcurrentHashMap<>();
    public final Set<String> starLikes = ConcurrentHashMap.newKeySet();
    /** The child songs and cartoons; the episodes played ("instStudentId:episodeId"), the latest first. */
    public JsonObject extension;
    public final List<String> episodePlays = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The picture books; each child's reading ("instStudentId:bookId"): status, stars, the latest first, and reports. */
    public JsonObject picbooks;
    public final Map<String, String> bookStatus = new ConcurrentHashMap<>();
    public final Map<String, Integer> bookStars = new ConcurrentHashMap<>();
    public final List<String> booksRead = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> bookReports = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The last SMS code made per phone and purpose ("login" / "reset"). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Per class task (instStudentCourseId): seconds listened and videos watched today. */
    public final Map<Integer, int[]> todayProgress = new ConcurrentHashMap<>();
    public final Set<Integer> claimedToday = ConcurrentHashMap.newKeySet();
    /** Today's plays of each lesson video, by instStudentCourseId:courseMaterialId. */
    public final Map<String, Integer> videoWatches = new ConcurrentHashMap<>();
    public final Set<Integer> readLetters = ConcurrentHashMap.newKeySet();
    public final List<String> receivedLogs = new ArrayList<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** The log client's STS tokens still in force. */
    public final Set<String> stsTokens = ConcurrentHashMap.newKeySet();
    /** Upload tokens issued, each with the file key it allows. */
    public final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static State seed() throws IOException {
        State s = new State();
        JsonObject data;
        Path file = Paths.get("stubs/server/data/users.json");
        try (Reader reader = Files.exists(file) ? Files.newBufferedReader(file, StandardCharsets.UTF_8)
                : new InputStreamReader(State.class.getResourceAsStream("/users.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement u : data.getAsJsonArray("users")) s.users.add(u.getAsJsonObject());
        for (JsonElement l : data.getAsJsonArray("letters")) s.letters.add(l.getAsJsonObject());
        for (JsonElement h : data.getAsJsonArray("headwears")) s.headwears.add(h.getAsJsonObject());
        for (JsonElement c : data.getAsJsonArray("commodities")) s.commodities.add(c.getAsJsonObject());
        for (JsonElement p : data.getAsJsonArray("rankPeers")) s.rankPeers.add(p.getAsJsonObject());
        s.rankShare = data.getAsJsonObject("rankShare");
        for (Map.Entry<String, JsonElement> l : data.getAsJsonObject("lessonTopics").entrySet()) {
            s.lessonTopics.put(l.getKey(), l.getValue().getAsJsonArray());
        }
        s.latestVersion = data.getAsJsonObject("latestVersion");
        s.discovery = data.getAsJsonObject("discovery");
        s.extension = data.getAsJsonObject("extension");
        s.picbooks = data.getAsJsonObject("picbooks");
        return s;
    }

    public JsonObject userByMobile(String mobile) {
        for (JsonObject u : users) {
            if (u.get("mobile").getAsString().equals(mobile)) return u;
        }
        return null;
    }

    public static List<JsonObject> children(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : user.getAsJsonArray("children")) list.add(c.getAsJsonObject());
        return list;
    }

    public static JsonObject child(JsonObject user, int childId) {
        for (JsonObject c : children(user)) {
            if (c.get("instStudentId").getAsInt() == childId) return c;
        }
        return null;
    }

    public JsonObject headwear(int id) {
        for (JsonObject h : headwears) {
            if (h.get("avatarFrameId").getAsInt() == id) return h;
        }
        return null;
    }

    /** Adds coins to the child (negative: spends them) and records why. */
    public void addCoins(JsonObject child, int quantity, String description, boolean physical) {
        child.addProperty("coinQuantity", child.get("coinQuantity").getAsLong() + quantity);
        coinRecords.computeIfAbsent(child.get("instStudentId").getAsInt(), k -> java.util.Collections.synchronizedList(new ArrayList<>()))
                .add(map("commodityPhysicalFlag", physical, "consumeFlag", quantity < 0, "description", description,
                        "gmtCreateText", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '),
                        "quantity", Math.abs(quantity)));
    }

    /** Whether the child's list under the key (e.g. headwearIds) holds the id. */
    public static boolean owns(JsonObject child, String key, int id) {
        if (!child.has(key)) return false;
        for (JsonElement e : child.getAsJsonArray(key)) {
            if (e.getAsInt() == id) return true;
        }
        return false;
    }

    /** Makes a 4-digit code for this phone and purpose, and prints it for the person running. */
    public String makeSmsCode(String mobile, String purpose) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(purpose + ":" + mobile, code);
        System.out.println("stand-in server: SMS code for " + mobile + " (" + purpose + ") is " + code);
        return code;
    }

    public boolean checkSmsCode(String mobile, String purpose, String code) {
        return code != null && code.equals(smsCodes.get(purpose + ":" + mobile));
    }

    /** A new token for this parent; the chosen child is the selected one, or none. */
    public String login(JsonObject user, Integer preferredChild) {
        String token = UUID.randomUUID().toString().replace("-", "");
        int childId = 0;
        for (JsonObject c : children(user)) {
            if (preferredChild != null && c.get("instStudentId").getAsInt() == preferredChild) {
                childId = preferredChild;
            }
        }
        if (childId == 0) {
            for (JsonObject c : children(user)) {
                if (c.get("selectedFlag").getAsBoolean()) childId = c.get("instStudentId").getAsInt();
            }
        }
        sessions.put(token, new Session(user, childId));
        return token;
    }

    public Session session(Request req) {
        String token = req.header("token");
        return token == null ? null : sessions.get(token);
    }

    /** The children as the app's Child bean reads them, the session's child marked selected. */
    public JsonArray childrenJson(JsonObject user, int selectedChild) {
        JsonArray array = new JsonArray();
        for (JsonObject c : children(user)) array.add(childJson(c, selectedChild));
        return array;
    }

    public JsonObject childJson(JsonObject c, int selectedChild) {
        JsonObject copy = c.deepCopy();
        copy.remove("classes");
        copy.addProperty("selectedFlag", c.get("instStudentId").getAsInt() == selectedChild);
        return copy;
    }

    public int[] progress(int studentCourseId) {
        return todayProgress.computeIfAbsent(studentCourseId, k -> new int[2]);
    }

    Response postLog(Request req) {
        String token = req.header("x-acs-security-token");
        if (token == null || !stsTokens.contains(token)) {
            return Response.text(401, "Unauthorized");
        }
        synchronized (receivedLogs) {
            receivedLogs.add(req.text());
        }
        return Response.text(200, "");
    }

    /** The upload host: stores the body under its key when the token was issued for that key. */
    Response upload(Request req) {
        String auth = req.header("Authorization");
        String key = req.query.get("key");
        String token = auth == null ? null : auth.replaceFirst("^UpToken ", "");
        if (token == null || key == null || !key.equals(uploadTokens.get(token))) {
            return Response.text(401, "bad upload token");
        }
        uploads.put(key, req.body);
        return Response.ok(map("fileKey", key, "fileUrl", "http://" + StandInServer.API_HOST + "/media/" + key));
    }

    /** A new STS token for the log client; clearing stsTokens expires every one issued. */
    public String newStsToken() {
        String token = "sts-" + UUID.randomUUID();
        stsTokens.add(token);
        return token;
    }

    public Set<Integer> lettersRead() {
        return new HashSet<>(readLetters);
    }

    static int childId(JsonObject child) {
        return child == null ? 0 : child.get("instStudentId").getAsInt();
    }

    public Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
