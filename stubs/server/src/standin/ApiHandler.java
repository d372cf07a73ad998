/*
 * Part of the stand-in server (see StandInServer): the app's backend (MyApp.mApiUrl), the
 * endpoints of its Retrofit interfaces that the jobs use, on the state in State.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiHandler {
    /** The text that the server answers beside each gender and grade code. */
    private static final Map<String, String> TEXTS = Map.ofEntries(Map.entry("male", "男"), Map.entry("female", "女"),
            Map.entry("kindergarten_small", "小班"), Map.entry("kindergarten_middle", "中班"), Map.entry("kindergarten_big", "大班"),
            Map.entry("grade_1", "一年级"), Map.entry("grade_2", "二年级"), Map.entry("grade_3", "三年级"),
            Map.entry("grade_4", "四年级"), Map.entry("grade_5", "五年级"), Map.entry("grade_6", "六年级"));
    private final State state;
    private final List<ContentHandler> content;

    ApiHandler(State state) {
        this.state = state;
        this.content = List.of(new Discovery(state, this), new Extension(state, this), new Picbooks(state, this), new LessonMedia(state, this));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String str(Map<String, String> query, String key) {
        return query.get(key);
    }

    private static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    Response handle(Request req) {
        String path = req.path.startsWith("/") ? req.path.substring(1) : req.path;
        if (path.startsWith("media/")) return Media.serve(path.substring("media/".length()), state);
        if (!path.equals("app/version/getLatest") && mustUpdate(req)) return Response.fail(40010, "请更新到最新版本");
        switch (path) {
            case "user/loginByPassword": return loginByPassword(req.json());
            case "user/login/send/captcha": return sendCode(req.json(), "login");
            case "user/login": return loginByCode(req.json());
            case "user/resetPassword/send/captcha": return sendCode(req.json(), "reset");
            case "user/resetPassword/check/captcha": return checkResetCode(req.json());
            case "user/resetPassword": return resetPassword(req.json());
            case "app/version/getLatest": return Response.ok(state.latestVersion);
            case "aliyun/logger/getToken": return Response.ok(state.map("accessKeyId", "stand-in",
                    "accessKeySecret", "stand-in", "expiration", "", "securityToken", state.newStsToken()));
            default: break;
        }
        State.Session session = state.session(req);
        if (session == null) return Response.fail(401, "登录已失效，请重新登录");
        JsonObject child = State.child(session.user, session.childId);
        for (ContentHandler part : content) {
            Response answer = part.handle(path, req, child);
            if (answer != null) return answer;
        }
        switch (path) {
            case "user/children": return Response.ok(state.childrenJson(session.user, session.childId));
            case "user/child/select": return selectChild(req, session);
            case "user/child": return child == null ? Response.fail(1010, "请先选择学员") : Response.ok(state.childJson(child, session.childId));
            case "user/logout":
                state.sessions.remove(req.header("token"));
                return Response.ok(null);
            case "user/child/completedTaskGuide": return Response.ok(null);
            case "inst/teacher/msg/unreadCount": return Response.ok(unreadLetters(session.childId));
            case "inst/teacher/msg/listPage": return Response.ok(letterPage(session.childId,
                    req.queryInt("current", 1), req.queryInt("size", 10)));
            case "activity/listen/get-state": return Response.ok(state.map("showFlag",
                    child != null && child.has("listenEvent") && child.get("listenEvent").getAsBoolean()));
            case "ranking/listen/top": return Response.ok(state.map("ranking", top3(child)));
            case "ranking/listen/list-class": return Response.ok(rankRows(rankArea(child, "class",
                    req.queryInt("instClassId", -1)), str(req.query, "timeType"), 1, Integer.MAX_VALUE));
            case "ranking/listen/list-inst": return Response.ok(rankRows(rankArea(child, "inst", 0),
                    str(req.query, "timeType"), req.queryInt("current", 1), req.queryInt("size", 10)));
            case "ranking/listen/list-country": return Response.ok(rankRows(rankArea(child, "country", 0),
                    str(req.query, "timeType"), req.queryInt("current", 1), req.queryInt("size", 10)));
            case "ranking/listen/get-inst": return Response.ok(myRank(child, rankArea(child, "inst", 0), str(req.query, "timeType")));
            case "ranking/listen/get-country": return Response.ok(myRank(child, rankArea(child, "country", 0), str(req.query, "timeType")));
            case "ranking/listen/share-info": return Response.ok(rankShare(child, str(req.query, "areaType"),
                    str(req.query, "timeType"), req.queryInt("instClassId", -1)));
            case "home/dailyTask": return Response.ok(dailyTask(child));
            case "home/lessonTask": return Response.ok(lessonToCheckIn(child));
            case "home/getInstClassLesson": return Response.ok(nextLesson(child));
            case "home/phaseTask": return Response.ok(currentMonthTest(child));
            case "inst/class/list-started": {
                List<Object> started = new ArrayList<>();
                for (JsonObject c : classes(child)) {
                    started.add(state.map("instClassId", c.get("instClassId").getAsInt(), "instClassName", c.get("instClassName").getAsString()));
                }
                return Response.ok(started);
            }
            case "inst/class/listenWatchTask/completed": return claimCoins(req.json(), child);
            case "daily/task/getSchedule": return Response.ok(taskSummary(child, req.queryInt("instStudentCourseId", 0)));
            case "inst/student/study/record/upload": return addListening(req.json());
            case "inst/student/watch/upload": return addWatching(req.json());
            case "lesson/task/getByCourseLessonId": return lesson(child, req.queryInt("courseLessonId", 0));
            case "lesson/task/completed": return submitLesson(req.json(), child, true);
            case "lesson/task/quit": return submitLesson(req.json(), child, false);
            case "lesson/task/report": return lessonReport(child, req.queryInt("courseLessonId", 0));
            case "lesson/task/topic/feedback": {
                JsonObject body = req.json();
                if (integer(body, "topicId") == null || str(body, "type") == null || str(body, "content") == null) {
                    return Response.fail(1012, "请选择问题类型并填写内容");
                }
                state.feedback.add(body);
                return Response.ok(true);
            }
            case "inst/student/study/report": return Response.ok(studyReport(child));
            case "phase/task/list": return Response.ok(monthTests(child, req.queryInt("instClassId", 0)));
            case "inst/class/listByPhaseTask": return Response.ok(monthTestClasses(child));
            case "phase/task/content": return Response.ok(monthTestVideos(child, req.queryInt("instStudentCourseId", 0), req.queryInt("phase", 0)));
            case "inst/student/video/upload": return checkIn(child, req.json());
            case "inst/student/course/listByChild": {
                List<Object> list = new ArrayList<>();
                for (JsonObject c : classes(child)) {
                    list.add(state.map("instStudentCourseId", c.get("instStudentCourseId").getAsInt(),
                            "instClassName", c.get("instClassName").getAsString(), "courseName", c.get("courseName").getAsString()));
                }
                return Response.ok(list);
            }
            case "lesson/task/listByInstStudentCourseId":
            case "lesson/task/listReport": return Response.ok(checkIns(child, req.queryInt("instStudentCourseId", 0)));
            case "daily/task/listByInstStudentCourseId": return Response.ok(lessonTasks(child, req.queryInt("instStudentCourseId", 0)));
            case "inst/class/lesson/calendar": return Response.ok(calendar(child, req.queryLong("gmtEstimatedStartStartSec"), req.queryLong("gmtEstimatedStartEndSec")));
            case "inst/class/lesson/schedule": return Response.ok(schedule(child, req.queryLong("gmtEstimatedStartStartSec"), req.queryLong("gmtEstimatedStartEndSec")));
            case "commodity-coin/avatar/page":
            case "commodity-coin/virtual/page": return Response.ok(products(child, true, req.query.get("ownedFlag"),
                    req.queryInt("current", 1), req.queryInt("size", 10)));
            case "commodity-coin/physical/page": return Response.ok(products(child, false, req.query.get("ownedFlag"),
                    req.queryInt("current", 1), req.queryInt("size", 10)));
            case "commodity-coin/get": {
                JsonObject p = commodity(req.queryInt("commodityId", 0));
                return p == null ? Response.fail(1015, "商品不存在") : Response.ok(productDetail(child, p));
            }
            case "commodity-coin/exchange": return exchange(child, commodity(integer(req.json(), "commodityId") == null ? 0 : integer(req.json(), "commodityId")));
            case "inst/student/coin/get": return Response.ok(coinSummary(child));
            case "inst/student/coin/record/page": return Response.ok(coinRecords(child, req.queryInt("current", 1), req.queryInt("size", 10)));
            case "inst/student/save": return saveProfile(req.json(), child);
            case "avatar/frame/my-page": return Response.ok(headwearPage(child, req.queryInt("current", 1), req.queryInt("size", 10)));
            case "avatar/frame/use": return wearHeadwear(integer(req.json(), "avatarFrameId"), child);
            case "avatar/frame/take-down": return wearHeadwear(null, child);
            case "common/qiniu/token": {
                String token = "upload-" + UUID.randomUUID();
                String fileKey = "upload/" + UUID.randomUUID() + "-" + req.query.getOrDefault("fileName", "file");
                state.uploadTokens.put(token, fileKey);
                return Response.ok(state.map("token", token, "fileKey", fileKey));
            }
            default:
                System.out.println("stand-in server: no " + req.method + " " + req.path);
                return Response.text(404, "the stand-in server has no " + req.method + " " + req.path);
        }
    }

    /** A forced update refuses the calls of any older app (its Version-Code header). */
    private boolean mustUpdate(Request req) {
        String code = req.header("Version-Code");
        return state.latestVersion.get("forceUpdateFlag").getAsBoolean() && code != null
                && Integer.parseInt(code) < state.latestVersion.get("versionCode").getAsInt();
    }

    private Map<String, Object> userEntity(JsonObject user, String token, int childId) {
        Map<String, Object> entity = new HashMap<>();
        entity.put("token", token);
        entity.put("mobile", user.get("mobile").getAsString());
        entity.put("studentList", state.childrenJson(user, childId));
        return entity;
    }

    private Response loginByPassword(JsonObject body) {
        JsonObject user = state.userByMobile(str(body, "mobile"));
        if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
            return Response.fail(1001, "账号或密码错误");
        }
        String token = state.login(user, integer(body, "instStudentId"));
        return Response.ok(userEntity(user, token, state.sessions.get(token).childId));
    }

    private Response sendCode(JsonObject body, String purpose) {
        String mobile = str(body, "mobile");
        if (mobile == null || state.userByMobile(mobile) == null) return Response.fail(1002, "该手机号未注册");
        state.makeSmsCode(mobile, purpose);
        return Response.ok(true);
    }

    private Response loginByCode(JsonObject body) {
        String mobile = str(body, "mobile");
        JsonObject user = state.userByMobile(mobile);
        if (user == null || !state.checkSmsCode(mobile, "login", str(body, "captcha"))) {
            return Response.fail(1003, "验证码错误");
        }
        state.smsCodes.remove("login:" + mobile);
        String token = state.login(user, integer(body, "instStudentId"));
        return Response.ok(userEntity(user, token, state.sessions.get(token).childId));
    }

    private Response checkResetCode(JsonObject body) {
        if (!state.checkSmsCode(str(body, "mobile"), "reset", str(body, "captcha"))) {
            return Response.fail(1003, "验证码错误");
        }
        return Response.ok(true);
    }

    private Response resetPassword(JsonObject body) {
        String mobile = str(body, "mobile");
        JsonObject user = state.userByMobile(mobile);
        String password = str(body, "password");
        if (user == null || !state.checkSmsCode(mobile, "reset", str(body, "captcha"))) {
            return Response.fail(1003, "验证码错误");
        }
        if (password == null || password.length() < 6 || password.length() > 16) {
            return Response.fail(1004, "密码长度为6-16位");
        }
        user.addProperty("password", password);
        state.smsCodes.remove("reset:" + mobile);
        return Response.ok(true);
    }

    private Response selectChild(Request req, State.Session session) {
        Integer childId = integer(req.json(), "instStudentId");
        if (childId == null || State.child(session.user, childId) == null) return Response.fail(1005, "学员不存在");
        session.childId = childId;
        return Response.ok(userEntity(session.user, req.header("token"), childId));
    }

    private int unreadLetters(int childId) {
        int count = 0;
        for (JsonObject l : state.letters) {
            if (l.get("studentId").getAsInt() == childId && !state.readLetters.contains(l.get("id").getAsInt())) count++;
        }
        return count;
    }

    /** The child's letters, newest first, one page of them, each marked read once its page was opened. */
    private Object letterPage(int childId, int current, int size) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject l : state.letters) {
            if (l.get("studentId").getAsInt() == childId) mine.add(l);
        }
        mine.sort((a, b) -> Long.compare(b.get("gmtSendSec").getAsLong(), a.get("gmtSendSec").getAsLong()));
        List<Object> records = new ArrayList<>();
        for (JsonObject l : mine) {
            int id = l.get("id").getAsInt();
            records.add(state.map("instTeacherStudentMsgId", id, "instTeacherMsgId", id,
                    "instClassLessonId", 0, "title", l.get("title").getAsString(),
                    "teacherRealName", l.get("teacherRealName").getAsString(),
                    "instClassName", l.get("instClassName").getAsString(),
                    "readFlag", state.readLetters.contains(id), "gmtSendSec", l.get("gmtSendSec").getAsLong()));
        }
        return page(records, current, size);
    }

    /** One page of the list, as the app's paged beans read it (current, size, total, pages, records). */
    Object page(List<?> all, int current, int size) {
        int from = Math.max(0, Math.min(all.size(), (current - 1) * size));
        List<Object> records = new ArrayList<>(all.subList(from, Math.max(from, Math.min(all.size(), current * size))));
        return state.map("current", current, "size", size, "total", all.size(),
                "pages", (all.size() + size - 1) / size, "searchCount", true, "records", records);
    }

    /** A class's lesson starts at 18:00, dayOffset days from today, and lasts 90 minutes. */
    private static long lessonStart(JsonObject lesson) {
        return java.time.LocalDate.now().plusDays(lesson.get("dayOffset").getAsInt())
                .atTime(18, 0).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    /** The month test of the child's class whose phase is under way. */
    private Object currentMonthTest(JsonObject child) {
        for (JsonObject c : classes(child)) {
            if (c.has("monthTest")) return monthTest(c);
        }
        return null;
    }

    /** The class's month tests (the one under way), by its instStudentCourseId. */
    private Object monthTests(JsonObject child, int studentCourseId) {
        JsonObject c = findClass(child, studentCourseId);
        List<Object> list = new ArrayList<>();
        if (c != null && c.has("monthTest")) list.add(monthTest(c));
        return list;
    }

    /** The classes with a month test under way, for its check-in. */
    private Object monthTestClasses(JsonObject child) {
        List<Object> list = new ArrayList<>();
        for (JsonObject c : classes(child)) {
            if (!c.has("monthTest")) continue;
            Map<String, Object> m = state.map("instStudentCourseId", c.get("instStudentCourseId").getAsInt(),
                    "instClassName", c.get("instClassName").getAsString(), "courseName", c.get("courseName").getAsString());
            Map<String, Object> test = monthTest(c);
            m.put("phase", test.get("phase"));
            m.put("gmtPhaseStartSec", test.get("gmtPhaseStartSec"));
            m.put("gmtPhaseEndSec", test.get("gmtPhaseEndSec"));
            list.add(m);
        }
        return list;
    }

    /** The month test's videos to record along with, by lesson, each marked once it is checked in. */
    private Object monthTestVideos(JsonObject child, int studentCourseId, int phase) {
        JsonObject c = findClass(child, studentCourseId);
        Map<Integer, Map<String, Object>> lessons = new java.util.LinkedHashMap<>();
        if (c == null || !c.has("monthTest") || c.getAsJsonObject("monthTest").get("phase").getAsInt() != phase) return lessons.values();
        for (JsonElement e : c.getAsJsonObject("monthTest").getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            int lessonId = v.get("courseLessonId").getAsInt();
            JsonObject lesson = lessonsOf(c).stream().filter(l -> l.get("courseLessonId").getAsInt() == lessonId).findFirst().orElseThrow();
            Map<String, Object> entity = lessons.computeIfAbsent(lessonId, id -> state.map("courseLessonId", id,
                    "courseLessonName", lesson.get("courseLessonName").getAsString(), "courseName", c.get("courseName").getAsString(),
                    "courseCoverUrl", "http://" + StandInServer.API_HOST + "/media/lesson_cover.png", "cooperationVideoList", new ArrayList<>()));
            @SuppressWarnings("unchecked")
            List<Object> videos = (List<Object>) entity.get("cooperationVideoList");
            videos.add(state.map("courseMaterialId", v.get("courseMaterialId").getAsInt(), "courseMaterialName", v.get("courseMaterialName").getAsString(),
                    "videoKey", v.get("videoKey").getAsString(), "videoUrl", "http://" + StandInServer.API_HOST + "/media/" + v.get("videoKey").getAsString(),
                    "videoDuration", v.get("videoDuration").getAsDouble(), "watchedCount", 0,
                    "completedFlag", state.checkIns.containsKey(studentCourseId + ":" + v.get("courseMaterialId").getAsInt())));
        }
        return lessons.values();
    }

    /** Checks in one month-test video with its uploaded recording; the last one completes the test and grants its coins. */
    private Response checkIn(JsonObject child, JsonObject body) {
        Integer studentCourseId = integer(body, "instClassId");
        Integer materialId = integer(body, "courseMaterialId");
        JsonObject c = studentCourseId == null ? null : findClass(child, studentCourseId);
        if (c == null || !c.has("monthTest") || materialId == null) return Response.fail(1016, "打卡任务不存在");
        String recorded = str(body, "recordedVideoKey");
        if (recorded == null || !state.uploads.containsKey(recorded)) return Response.fail(1017, "视频未上传");
        JsonObject test = c.getAsJsonObject("monthTest");
        boolean wasCompleted = true;
        boolean completed = true;
        for (JsonElement e : test.getAsJsonArray("videos")) {
            String key = studentCourseId + ":" + e.getAsJsonObject().get("courseMaterialId").getAsInt();
            wasCompleted &= state.checkIns.containsKey(key);
            completed &= state.checkIns.containsKey(key) || e.getAsJsonObject().get("courseMaterialId").getAsInt() == materialId;
        }
        state.checkIns.put(studentCourseId + ":" + materialId, recorded);
        boolean coins = completed && !wasCompleted;
        if (coins) state.addCoins(child, test.get("coinQuantity").getAsInt(), "完成阶段测试", false);
        return Response.ok(state.map("isCompleted", completed, "canReceiveCoin", coins));
    }

    /** A class's month test, its phase's window counted in days from today. */
    private Map<String, Object> monthTest(JsonObject c) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject m = c.getAsJsonObject("monthTest");
        long start = now + m.get("startDayOffset").getAsLong() * 86400;
        long end = now + m.get("endDayOffset").getAsLong() * 86400;
        return state.map("phase", m.get("phase").getAsInt(), "instClassId", c.get("instClassId").getAsInt(),
                "gmtPhaseStartSec", start, "gmtPhaseEndSec", end, "gmtDeadlineSec", end,
                "completedFlag", java.util.stream.StreamSupport.stream(m.getAsJsonArray("videos").spliterator(), false).allMatch(v ->
                        state.checkIns.containsKey(c.get("instStudentCourseId").getAsInt() + ":" + v.getAsJsonObject().get("courseMaterialId").getAsInt())),
                "currentTaskFlag", true,
                "title", m.get("title").getAsString(), "buttonText", m.get("buttonText").getAsString());
    }

    /** The next lesson that has not started, of all the child's classes. */
    private Object nextLesson(JsonObject child) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> next = null;
        for (JsonObject c : classes(child)) {
            if (!c.has("lessons")) continue;
            for (JsonElement e : c.getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                long start = lessonStart(l);
                if (start <= now || (next != null && (long) next.get("gmtEstimatedStartSec") <= start)) continue;
                next = coursePlan(c, l);
            }
        }
        return next;
    }

    /** The latest lesson that has started: its check-in stays open for seven days. */
    private Object lessonToCheckIn(JsonObject child) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> last = null;
        for (JsonObject c : classes(child)) {
            if (!c.has("lessons")) continue;
            for (JsonElement e : c.getAsJsonArray("lessons")) {
                JsonObject l = e.getAsJsonObject();
                long start = lessonStart(l);
                if (start > now || start + 7 * 86400 < now) continue;
                if (last != null && (long) last.get("gmtDeadlineSec") >= start + 7 * 86400) continue;
                last = state.map("instClassId", c.get("instClassId").getAsInt(),
                        "courseLessonId", l.get("courseLessonId").getAsInt(), "gmtDeadlineSec", start + 7 * 86400,
                        "coinQuantity", c.get("coinQuantity").getAsInt(),
                        "instStudentCourseId", c.get("instStudentCourseId").getAsInt());
            }
        }
        return last;
    }

    private static List<JsonObject> classes(JsonObject child) {
        List<JsonObject> list = new ArrayList<>();
        if (child != null && child.has("classes")) {
            for (JsonElement c : child.getAsJsonArray("classes")) list.add(c.getAsJsonObject());
        }
        return list;
    }

    private JsonObject classTask(JsonObject c) {
        int id = c.get("instStudentCourseId").getAsInt();
        int[] done = state.progress(id);
        int goalListen = c.get("goalListenDuration").getAsInt();
        int goalWatch = c.get("goalWatchedCount").getAsInt();
        boolean listened = done[0] >= goalListen;
        boolean watched = done[1] >= goalWatch;
        boolean received = state.claimedToday.contains(id);
        JsonObject t = new JsonObject();
        t.addProperty("instClassId", c.get("instClassId").getAsInt());
        t.addProperty("courseName", c.get("courseName").getAsString());
        t.addProperty("listenDuration", done[0]);
        t.addProperty("goalListenDuration", goalListen);
        t.addProperty("watchedCount", done[1]);
        t.addProperty("goalWatchedCount", goalWatch);
        t.addProperty("coinQuantity", c.get("coinQuantity").getAsInt());
        t.addProperty("completedFlag", listened && watched);
        t.addProperty("listenCompletedFlag", listened);
        t.addProperty("watchCompletedFlag", watched);
        t.addProperty("instStudentCourseId", id);
        t.addProperty("instClassName", c.get("instClassName").getAsString());
        t.addProperty("receivedFlag", received);
        return t;
    }

    private JsonObject dailyTask(JsonObject child) {
        JsonArray list = new JsonArray();
        int completed = 0;
        for (JsonObject c : classes(child)) {
            JsonObject t = classTask(c);
            if (t.get("completedFlag").getAsBoolean()) completed++;
            list.add(t);
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalTaskCount", list.size());
        result.addProperty("completedTaskCount", completed);
        result.add("instClassTaskList", list);
        return result;
    }

    JsonObject findClass(JsonObject child, int studentCourseId) {
        for (JsonObject c : classes(child)) {
            if (c.get("instStudentCourseId").getAsInt() == studentCourseId) return c;
        }
        return null;
    }

    private Object taskSummary(JsonObject child, int studentCourseId) {
        JsonObject c = findClass(child, studentCourseId);
        if (c == null) return null;
        JsonObject t = classTask(c);
        return state.map("listenCompletedFlag", t.get("listenCompletedFlag").getAsBoolean(),
                "goalListenDuration", t.get("goalListenDuration").getAsInt(),
                "listenDuration", t.get("listenDuration").getAsInt(),
                "completedFlag", t.get("completedFlag").getAsBoolean(),
                "receivedFlag", t.get("receivedFlag").getAsBoolean(),
                "coinQuantity", t.get("coinQuantity").getAsInt());
    }

    /** The day's coins: once, after both the listening and the watching are done. */
    private Response claimCoins(JsonObject body, JsonObject child) {
        Integer id = integer(body, "instStudentCourseId");
        JsonObject c = id == null ? null : findClass(child, id);
        if (c == null) return Response.fail(1006, "班级不存在");
        JsonObject t = classTask(c);
        if (!t.get("completedFlag").getAsBoolean()) return Response.fail(1007, "完成任务才可以领取金币哦~");
        if (!state.claimedToday.add(id)) return Response.fail(1008, "今天已经领过了，明天再来吧~");
        state.addCoins(child, c.get("coinQuantity").getAsInt(), "完成今日任务", false);
        return Response.ok(null);
    }

    /** Every student that the rankings know: the app's children and the seeded peers. */
    private List<JsonObject> rankStudents() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject u : state.users) all.addAll(State.children(u));
        all.addAll(state.rankPeers);
        return all;
    }

    private static List<Integer> classIds(JsonObject student) {
        List<Integer> ids = new ArrayList<>();
        if (student.has("instClassIds")) {
            for (JsonElement e : student.getAsJsonArray("instClassIds")) ids.add(e.getAsInt());
        }
        for (JsonObject c : classes(student)) ids.add(c.get("instClassId").getAsInt());
        return ids;
    }

    /** The students of the area: the class's, the child's institution's, or everyone. */
    private List<JsonObject> rankArea(JsonObject child, String area, int instClassId) {
        List<JsonObject> students = new ArrayList<>();
        for (JsonObject s : rankStudents()) {
            boolean in = "country".equals(area)
                    || ("inst".equals(area) && child != null && s.get("instName").getAsString().equals(child.get("instName").getAsString()))
                    || ("class".equals(area) && classIds(s).contains(instClassId));
            if (in) students.add(s);
        }
        return students;
    }

    /** Minutes listened in the period: a peer's seeded minutes, a child's minutes before today plus what the server recorded today. */
    private long minutes(JsonObject student, String timeType) {
        String period = timeType == null ? "day" : timeType;
        long seeded = student.has("listenMin") && student.getAsJsonObject("listenMin").has(period)
                ? student.getAsJsonObject("listenMin").get(period).getAsLong() : 0;
        long today = 0;
        for (JsonObject c : classes(student)) today += state.progress(c.get("instStudentCourseId").getAsInt())[0];
        return seeded + today / 60;
    }

    /** The area's students by minutes, most first; those with none are not ranked. */
    private List<JsonObject> ranked(List<JsonObject> students, String timeType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : students) if (minutes(s, timeType) > 0) list.add(s);
        list.sort((a, b) -> Long.compare(minutes(b, timeType), minutes(a, timeType)));
        return list;
    }

    private Map<String, Object> rankInfo(JsonObject s, String rankingText, String timeType) {
        return state.map("instStudentId", s.get("instStudentId").getAsInt(), "realName", s.get("realName").getAsString(),
                "avatarUrl", s.has("avatarUrl") ? s.get("avatarUrl").getAsString() : null,
                "gender", s.get("gender").getAsString(), "rankingText", rankingText, "durationMin", minutes(s, timeType));
    }

    private List<Object> rankRows(List<JsonObject> students, String timeType, int current, int size) {
        List<JsonObject> list = ranked(students, timeType);
        List<Object> rows = new ArrayList<>();
        long from = (long) (current - 1) * size;
        for (int i = (int) Math.min(from, list.size()); i < list.size() && i < from + size; i++) {
            rows.add(rankInfo(list.get(i), String.valueOf(i + 1), timeType));
        }
        return rows;
    }

    private Object myRank(JsonObject child, List<JsonObject> students, String timeType) {
        if (child == null) return null;
        int at = ranked(students, timeType).indexOf(child);
        return rankInfo(child, at < 0 ? "未上榜" : String.valueOf(at + 1), timeType);
    }

    /** The child's place in today's ranking of its first class, when it is in the top three; else 0. */
    private int top3(JsonObject child) {
        List<JsonObject> cs = classes(child);
        if (cs.isEmpty()) return 0;
        int at = ranked(rankArea(child, "class", cs.get(0).get("instClassId").getAsInt()), "day").indexOf(child);
        return at >= 0 && at < 3 ? at + 1 : 0;
    }

    /** The share picture's text: how many of the area the child listened more than. */
    private Object rankShare(JsonObject child, String area, String timeType, int instClassId) {
        List<JsonObject> students = rankArea(child, area, instClassId);
        long mine = child == null ? 0 : minutes(child, timeType);
        int fewer = 0;
        for (JsonObject s : students) if (s != child && minutes(s, timeType) < mine) fewer++;
        int others = students.size() - (students.contains(child) ? 1 : 0);
        return state.map("exceedPercent", others == 0 ? 0 : fewer * 100 / others,
                "slogan", state.rankShare.get("slogan").getAsString(),
                "instWebsiteUrl", state.rankShare.get("instWebsiteUrl").getAsString());
    }

    /** The class of the child's that holds the lesson, or null. */
    private static JsonObject classOfLesson(JsonObject child, int courseLessonId) {
        for (JsonObject c : classes(child)) {
            if (!c.has("lessons")) continue;
            for (JsonElement l : c.getAsJsonArray("lessons")) {
                if (l.getAsJsonObject().get("courseLessonId").getAsInt() == courseLessonId) return c;
            }
        }
        return null;
    }

    /** A lesson's questions and the materials that they name: pictures and sounds under media/lesson/. */
    private Response lesson(JsonObject child, int courseLessonId) {
        JsonObject c = classOfLesson(child, courseLessonId);
        JsonArray topics = state.lessonTopics.get(String.valueOf(courseLessonId));
        if (c == null || topics == null) return Response.fail(1013, "暂无数据");
        Map<Integer, String> materials = new java.util.TreeMap<>();
        for (JsonElement e : topics) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                if (!field.getKey().endsWith("Id") && !field.getKey().endsWith("IdList")) continue;
                if (field.getKey().equals("courseLessonTopicId")) continue;
                String ext = field.getKey().contains("Image") ? ".png" : ".mp3";
                JsonArray ids = field.getValue().isJsonArray() ? field.getValue().getAsJsonArray() : new JsonArray();
                if (!field.getValue().isJsonArray()) ids.add(field.getValue());
                for (JsonElement id : ids) {
                    materials.put(id.getAsInt(), "http://" + StandInServer.API_HOST + "/media/lesson/" + id.getAsInt() + ext);
                }
            }
        }
        List<Object> list = new ArrayList<>();
        materials.forEach((id, url) -> list.add(state.map("courseMaterialId", id, "fileUrl", url)));
        return Response.ok(state.map("instStudentCourseId", c.get("instStudentCourseId").getAsInt(),
                "courseLessonId", courseLessonId, "courseLessonTopicList", topics,
                "courseMaterialList", list, "curIndex", 0));
    }

    /** Keeps a lesson's answers; finishing it marks it done and grants the class's coins, once. */
    private Response submitLesson(JsonObject body, JsonObject child, boolean completed) {
        Integer lessonId = integer(body, "courseLessonId");
        JsonObject c = lessonId == null ? null : classOfLesson(child, lessonId);
        if (c == null) return Response.fail(1013, "课程不存在");
        String key = c.get("instStudentCourseId").getAsInt() + ":" + lessonId;
        state.lessonAnswers.put(key, body.getAsJsonArray("topicRecordList"));
        int coins = 0;
        if (completed && state.lessonsDone.add(key)) {
            coins = c.get("coinQuantity").getAsInt();
            state.addCoins(child, coins, "完成课程打卡", false);
        }
        return Response.ok(state.map("completedFlag", completed, "coinQuantity", coins));
    }

    List<JsonObject> lessonsOf(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        if (c != null && c.has("lessons")) {
            for (JsonElement l : c.getAsJsonArray("lessons")) list.add(l.getAsJsonObject());
        }
        return list;
    }

    /** A lesson's state for the child: not started yet, to check in (started), or to review (finished). */
    String lessonStatus(JsonObject c, JsonObject lesson) {
        if (state.lessonsDone.contains(c.get("instStudentCourseId").getAsInt() + ":" + lesson.get("courseLessonId").getAsInt())) return "review";
        return lessonStart(lesson) > System.currentTimeMillis() / 1000 ? "not_started" : "study";
    }

    /** The class's lessons for the check-in and report lists. */
    private Object checkIns(JsonObject child, int studentCourseId) {
        JsonObject c = findClass(child, studentCourseId);
        List<Object> list = new ArrayList<>();
        for (JsonObject l : lessonsOf(c)) {
            String status = lessonStatus(c, l);
            list.add(state.map("courseLessonId", l.get("courseLessonId").getAsInt(),
                    "courseLessonName", l.get("courseLessonName").getAsString(),
                    "courseCoverUrl", "http://" + StandInServer.API_HOST + "/media/lesson_cover.png", "status", status,
                    "star", "review".equals(status) ? 3 : 0,
                    "buttonText", "review".equals(status) ? "去复习" : "study".equals(status) ? "去打卡" : "未开始",
                    "hasReport", "review".equals(status)));
        }
        return list;
    }

    /** The class's lessons for the daily task list, with today's listening against the goal. */
    private Object lessonTasks(JsonObject child, int studentCourseId) {
        JsonObject c = findClass(child, studentCourseId);
        List<Object> list = new ArrayList<>();
        for (JsonObject l : lessonsOf(c)) {
            String status = lessonStatus(c, l);
            list.add(state.map("courseLessonId", l.get("courseLessonId").getAsInt(),
                    "courseLessonName", l.get("courseLessonName").getAsString(), "formalLessonType", "formal",
                    "formalLessonTypeText", "正式课", "studyStatus", status,
                    "studyStatusText", "review".equals(status) ? "复习" : "study".equals(status) ? "学习" : "未开始",
                    "listenTitle", "听课堂录音", "watchTitle", "看原版动画", "goalListenDuration", c.get("goalListenDuration").getAsInt(),
                    "listenCompletedFlag", state.progress(studentCourseId)[0] >= c.get("goalListenDuration").getAsInt()));
        }
        return list;
    }

    /** The days between the two times (seconds) on which one of the child's lessons starts. */
    private Object calendar(JsonObject child, long from, long to) {
        List<String> days = new ArrayList<>();
        for (JsonObject c : classes(child)) {
            for (JsonObject l : lessonsOf(c)) {
                long start = lessonStart(l);
                String day = java.time.Instant.ofEpochSecond(start).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString();
                if (start >= from && start <= to && !days.contains(day)) days.add(day);
            }
        }
        return state.map("dateList", days);
    }

    /** A class's lesson as the app's CoursePlan reads it. */
    private Map<String, Object> coursePlan(JsonObject c, JsonObject l) {
        long start = lessonStart(l);
        return state.map("courseName", c.get("courseName").getAsString(),
                "courseLessonName", l.get("courseLessonName").getAsString(), "formalLessonTypeText", "正式课",
                "instClassroomName", l.get("instClassroomName").getAsString(),
                "teacherRealName", l.get("teacherRealName").getAsString(),
                "gmtEstimatedStartSec", start, "gmtEstimatedEndSec", start + 90 * 60,
                "instClassName", c.get("instClassName").getAsString());
    }

    /** The child's lessons that start between the two times (seconds). */
    private Object schedule(JsonObject child, long from, long to) {
        List<Object> list = new ArrayList<>();
        for (JsonObject c : classes(child)) {
            for (JsonObject l : lessonsOf(c)) {
                long start = lessonStart(l);
                if (start < from || start > to) continue;
                list.add(coursePlan(c, l));
            }
        }
        return list;
    }

    /** A finished lesson's report: its questions answered, the spoken ones, and today's listening. */
    private Response lessonReport(JsonObject child, int courseLessonId) {
        JsonObject c = classOfLesson(child, courseLessonId);
        JsonArray answers = c == null ? null : state.lessonAnswers.get(c.get("instStudentCourseId").getAsInt() + ":" + courseLessonId);
        if (answers == null) return Response.fail(1014, "暂无报告");
        String name = "";
        for (JsonElement l : c.getAsJsonArray("lessons")) {
            if (l.getAsJsonObject().get("courseLessonId").getAsInt() == courseLessonId) name = l.getAsJsonObject().get("courseLessonName").getAsString();
        }
        int spoken = 0;
        for (JsonElement a : answers) if ("voice".equals(str(a.getAsJsonObject(), "answerType"))) spoken++;
        return Response.ok(state.map("courseLessonName", name, "topicCount", answers.size(), "speakCount", spoken,
                "studyDuration", state.progress(c.get("instStudentCourseId").getAsInt())[0],
                "instStudentAvatarUrl", str(child, "avatarUrl")));
    }

    /** The child's study report for the poster: days and time studied, and what its lessons' answers add up to. */
    private Object studyReport(JsonObject child) {
        if (child == null) return null;
        int topics = 0;
        int spoken = 0;
        List<String> words = new ArrayList<>();
        for (JsonObject c : classes(child)) {
            for (Map.Entry<String, JsonArray> answers : state.lessonAnswers.entrySet()) {
                if (!answers.getKey().startsWith(c.get("instStudentCourseId").getAsInt() + ":")) continue;
                topics += answers.getValue().size();
                for (JsonElement a : answers.getValue()) if ("voice".equals(str(a.getAsJsonObject(), "answerType"))) spoken++;
                for (JsonElement t : state.lessonTopics.get(answers.getKey().split(":")[1])) {
                    String word = str(t.getAsJsonObject(), "answer");
                    if (word != null && !words.contains(word)) words.add(word);
                }
            }
        }
        String media = "http://" + StandInServer.API_HOST + "/media/";
        return state.map("instLogoUrl", media + "inst_logo.png", "instStudentId", child.get("instStudentId").getAsInt(),
                "gender", str(child, "gender"), "avatarUrl", str(child, "avatarUrl"), "realName", str(child, "realName"),
                "englishName", str(child, "englishName"), "studyDuration", child.get("studyDuration").getAsLong(),
                "studyDays", child.get("studyDays").getAsInt(), "topicCount", topics, "speakCount", spoken,
                "weChatQrCodeUrl", media + "wechat_qrcode.png", "subjectList", words);
    }

    private JsonObject commodity(int id) {
        for (JsonObject p : state.commodities) if (p.get("commodityId").getAsInt() == id) return p;
        return null;
    }

    private String productImage(JsonObject p) {
        if (p.has("imageUrl")) return p.get("imageUrl").getAsString();
        JsonObject h = state.headwear(p.get("avatarFrameId").getAsInt());
        return h == null ? null : h.get("imageUrl").getAsString();
    }

    private int exchanged(JsonObject child, JsonObject p) {
        int count = 0;
        for (Map<String, Object> r : state.coinRecords.getOrDefault(child.get("instStudentId").getAsInt(), new ArrayList<>())) {
            if (Boolean.TRUE.equals(r.get("consumeFlag")) && p.get("name").getAsString().equals(r.get("description"))) count++;
        }
        return count;
    }

    /** One page of the headwear (virtual) or physical products; ownedFlag=false leaves out headwear the child has. */
    private Object products(JsonObject child, boolean virtual, String ownedFlag, int current, int size) {
        List<Object> list = new ArrayList<>();
        for (JsonObject p : state.commodities) {
            if (p.has("avatarFrameId") != virtual) continue;
            if ("false".equals(ownedFlag) && virtual && child != null && State.owns(child, "headwearIds", p.get("avatarFrameId").getAsInt())) continue;
            list.add(state.map("commodityId", p.get("commodityId").getAsInt(), "name", p.get("name").getAsString(),
                    "imageUrl", productImage(p), "intro", p.get("intro").getAsString(), "coin", p.get("coin").getAsInt(),
                    "stock", p.get("stock").getAsInt(), "exchange", child == null ? 0 : exchanged(child, p)));
        }
        return page(list, current, size);
    }

    private Object productDetail(JsonObject child, JsonObject p) {
        int mine = child == null ? 0 : exchanged(child, p);
        boolean owned = child != null && p.has("avatarFrameId") && State.owns(child, "headwearIds", p.get("avatarFrameId").getAsInt());
        return state.map("commodityId", p.get("commodityId").getAsInt(),
                "gameElementId", p.has("avatarFrameId") ? p.get("avatarFrameId").getAsInt() : 0,
                "name", p.get("name").getAsString(), "imageUrl", productImage(p), "intro", p.get("intro").getAsString(),
                "coin", p.get("coin").getAsInt(), "stock", p.get("stock").getAsInt(), "exchange", mine,
                "meExchangeCount", mine, "ownedCount", owned ? 1 : mine, "buyLimitFlag", false, "buyLimit", 0);
    }

    /** Takes the product's coins from the child if it has enough; a headwear becomes the child's own. */
    private Response exchange(JsonObject child, JsonObject p) {
        if (child == null) return Response.fail(1010, "请先选择学员");
        if (p == null) return Response.fail(1015, "商品不存在");
        if (p.get("stock").getAsInt() <= 0) return Response.fail(1016, "商品已兑完");
        int cost = p.get("coin").getAsInt();
        if (child.get("coinQuantity").getAsLong() < cost) return Response.fail(1017, "金币不足，快去完成任务赚金币吧");
        p.addProperty("stock", p.get("stock").getAsInt() - 1);
        state.addCoins(child, -cost, p.get("name").getAsString(), !p.has("avatarFrameId"));
        if (p.has("avatarFrameId")) {
            if (!child.has("headwearIds")) child.add("headwearIds", new JsonArray());
            if (!State.owns(child, "headwearIds", p.get("avatarFrameId").getAsInt())) {
                child.getAsJsonArray("headwearIds").add(p.get("avatarFrameId").getAsInt());
            }
        }
        return Response.ok(true);
    }

    private Object coinSummary(JsonObject child) {
        if (child == null) return null;
        int used = 0;
        for (Map<String, Object> r : state.coinRecords.getOrDefault(child.get("instStudentId").getAsInt(), new ArrayList<>())) {
            if (Boolean.TRUE.equals(r.get("consumeFlag"))) used += (int) r.get("quantity");
        }
        int coins = child.get("coinQuantity").getAsInt();
        return state.map("coinQuantity", coins, "useCoin", used, "totalCoin", coins + used);
    }

    /** The child's coin records, newest first, one page of them. */
    private Object coinRecords(JsonObject child, int current, int size) {
        List<Map<String, Object>> all = child == null ? new ArrayList<>()
                : new ArrayList<>(state.coinRecords.getOrDefault(child.get("instStudentId").getAsInt(), new ArrayList<>()));
        java.util.Collections.reverse(all);
        return page(all, current, size);
    }

    /** Writes the fields that the profile screen sends; a field sent as null stays as it is. */
    private Response saveProfile(JsonObject body, JsonObject child) {
        if (child == null) return Response.fail(1010, "请先选择学员");
        for (String key : new String[]{"realName", "englishName", "birthdaySec", "gender", "grade"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) child.add(key, body.get(key));
        }
        for (String key : new String[]{"gender", "grade"}) {
            String code = str(body, key);
            if (code != null && TEXTS.containsKey(code)) child.addProperty(key + "Text", TEXTS.get(code));
        }
        String avatar = str(body, "avatar");
        if (avatar != null) child.addProperty("avatarUrl", "http://" + StandInServer.API_HOST + "/media/" + avatar);
        return Response.ok(true);
    }

    /** The headwear that the child owns, one page, the worn one flagged. */
    private Object headwearPage(JsonObject child, int current, int size) {
        List<Object> mine = new ArrayList<>();
        for (JsonObject h : state.headwears) {
            int id = h.get("avatarFrameId").getAsInt();
            if (child == null || !State.owns(child, "headwearIds", id)) continue;
            mine.add(state.map("avatarFrameId", id, "name", h.get("name").getAsString(),
                    "imageUrl", h.get("imageUrl").getAsString(),
                    "usingFlag", child.has("avatarFrameId") && child.get("avatarFrameId").getAsInt() == id));
        }
        return page(mine, current, size);
    }

    /** Wears one of the child's own headwear, or takes it off (id null; an empty frame is "no headwear"). */
    private Response wearHeadwear(Integer id, JsonObject child) {
        if (child == null) return Response.fail(1010, "请先选择学员");
        if (id == null) {
            child.remove("avatarFrameId");
            child.addProperty("avatarFrameUrl", "");
            return Response.ok(true);
        }
        JsonObject h = state.headwear(id);
        if (h == null || !State.owns(child, "headwearIds", id)) return Response.fail(1011, "没有这个挂饰");
        child.addProperty("avatarFrameId", id);
        child.addProperty("avatarFrameUrl", h.get("imageUrl").getAsString());
        return Response.ok(true);
    }

    private Response addListening(JsonObject body) {
        Integer id = integer(body, "instStudentCourseId");
        Integer seconds = integer(body, "studyDuration");
        if (id != null && seconds != null && seconds > 0) state.progress(id)[0] += seconds;
        return Response.ok(null);
    }

    private Response addWatching(JsonObject body) {
        Integer id = integer(body, "instStudentCourseId");
        Integer material = integer(body, "courseMaterialId");
        if (id == null || material == null) return Response.fail(1016, "参数错误");
        // A video counts once toward the day's goal however often it is watched.
        if (state.videoWatches.merge(id + ":" + material, 1, Integer::sum) == 1) state.progress(id)[1] += 1;
        return Response.ok(null);
    }
}
