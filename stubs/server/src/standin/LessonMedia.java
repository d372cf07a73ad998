/*
 * Part of the stand-in server (see StandInServer): a lesson's media for listening and watching —
 * the class recording's sound with the child's answers inside it, and the lesson's cartoons, each
 * with how often it was watched today.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LessonMedia extends ContentHandler {
    LessonMedia(State state, ApiHandler api) {
        super(state, api);
    }

    @Override
    Response handle(String path, Request req, JsonObject child) {
        switch (path) {
            case "course/lesson/listByStudy": {
                // The lessons under way: started and not yet finished.
                JsonObject c = api.findClass(child, req.queryInt("instStudentCourseId", 0));
                List<Object> list = new ArrayList<>();
                for (JsonObject l : api.lessonsOf(c)) {
                    if ("study".equals(api.lessonStatus(c, l))) list.add(media(c, l));
                }
                return Response.ok(list);
            }
            case "course/lesson/getByReview": {
                JsonObject c = api.findClass(child, req.queryInt("instStudentCourseId", 0));
                int lessonId = req.queryInt("courseLessonId", 0);
                for (JsonObject l : api.lessonsOf(c)) {
                    if (l.get("courseLessonId").getAsInt() == lessonId) return Response.ok(media(c, l));
                }
                return Response.fail(1017, "课时不存在");
            }
            default: return null;
        }
    }

    private Map<String, Object> media(JsonObject c, JsonObject l) {
        int studentCourseId = c.get("instStudentCourseId").getAsInt();
        List<Object> recordings = new ArrayList<>();
        for (JsonElement e : l.getAsJsonArray("recordings")) {
            JsonObject r = e.getAsJsonObject();
            recordings.add(state.map("audioStartTimePoint", r.get("audioStartTimePoint").getAsDouble(),
                    "answerAudioUrl", MEDIA + r.get("answerAudioKey").getAsString()));
        }
        List<Object> videos = new ArrayList<>();
        for (JsonElement e : l.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            int watched = state.videoWatches.getOrDefault(studentCourseId + ":" + v.get("courseMaterialId").getAsInt(), 0);
            videos.add(state.map("courseMaterialId", v.get("courseMaterialId").getAsInt(),
                    "courseMaterialName", v.get("courseMaterialName").getAsString(), "videoKey", v.get("videoKey").getAsString(),
                    "videoUrl", MEDIA + v.get("videoKey").getAsString(), "videoDuration", v.get("videoDuration").getAsDouble(),
                    "watchedCount", watched, "completedFlag", watched > 0));
        }
        return state.map("courseId", c.get("instClassId").getAsInt(), "courseName", c.get("courseName").getAsString(),
                "courseCoverUrl", MEDIA + "lesson_cover.png", "courseLessonId", l.get("courseLessonId").getAsInt(),
                "courseLessonName", l.get("courseLessonName").getAsString(), "formalLessonType", "formal",
                "formalLessonTypeText", "正式课", "studyDuration", state.progress(studentCourseId)[0],
                "coursewareAudio", state.map("audioUrl", MEDIA + l.get("audioKey").getAsString(),
                        "audioDuration", l.get("audioDuration").getAsDouble()),
                "courseLessonVideoList", videos, "instClassLessonAudioList", recordings);
    }
}
