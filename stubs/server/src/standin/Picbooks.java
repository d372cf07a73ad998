/*
 * Part of the stand-in server (see StandInServer): the picture books — categories, the
 * institution's own books, each book's pages with their sounds, and each child's reading: a
 * book downloaded, played through, or read aloud (scored, with a report among the child's works).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Picbooks extends ContentHandler {
    Picbooks(State state, ApiHandler api) {
        super(state, api);
    }

    @Override
    Response handle(String path, Request req, JsonObject child) {
        int current = req.queryInt("current", 1);
        int size = req.queryInt("size", 10);
        switch (path) {
            case "teaching/book/list": return Response.ok(books(child, null).subList(0, 3));
            case "teaching/book/type/page": {
                List<Object> types = new ArrayList<>();
                for (JsonElement t : state.picbooks.getAsJsonArray("types")) {
                    int typeId = t.getAsJsonObject().get("typeId").getAsInt();
                    types.add(state.map("typeId", typeId, "name", t.getAsJsonObject().get("name").getAsString(), "bookList", books(child, typeId)));
                }
                return Response.ok(api.page(types, current, size));
            }
            case "teaching/book/page": return Response.ok(api.page(books(child, req.queryInt("typeId", 0)), current, size));
            case "teaching/book/inst-list": return Response.ok(books(child, 0));
            case "teaching/book/inst-page": return Response.ok(api.page(books(child, 0), current, size));
            case "teaching/book/history-list": {
                List<Object> read = new ArrayList<>();
                for (String key : state.booksRead) {
                    String[] k = key.split(":");
                    if (Integer.parseInt(k[0]) == State.childId(child)) read.add(detail(child, book(Integer.parseInt(k[1]))));
                }
                return Response.ok(read);
            }
            case "teaching/book/get":
            case "teaching/book/get-played-share": {
                JsonObject book = book(req.queryInt("bookId", 0));
                return book == null ? Response.fail(1040, "绘本不存在") : Response.ok(detail(child, book));
            }
            case "teaching/book/content/list": {
                JsonObject book = book(req.queryInt("bookId", 0));
                if (book == null) return Response.fail(1040, "绘本不存在");
                List<Object> pages = new ArrayList<>();
                int n = 0;
                for (JsonElement sentence : book.getAsJsonArray("pages")) {
                    int id = book.get("bookId").getAsInt() * 100 + ++n;
                    pages.add(state.map("bookContentId", id, "imageUrl", MEDIA + "book_page_" + id + ".png",
                            "sentence", sentence.getAsString(), "audioUrl", MEDIA + "book_page_" + id + ".mp3"));
                }
                return Response.ok(pages);
            }
            case "teaching/book/download-completed": return reading(child, req.json(), "DOWNLOADED");
            case "teaching/book/play-completed": return reading(child, req.json(), "PLAYED");
            case "teaching/book/read/report": return report(child, req.jsonArray());
            case "teaching/book/report/page": {
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> r : state.bookReports) {
                    if ((int) r.get("instStudentId") == State.childId(child)) mine.add(r);
                }
                return Response.ok(api.page(mine, current, size));
            }
            default: return null;
        }
    }

    /** A book's status moves on (downloaded, played, completed), never back; the book goes first among the child's recent ones. */
    private Response reading(JsonObject child, JsonObject body, String status) {
        JsonElement id = body.get("bookId");
        if (id == null || id.isJsonNull() || book(id.getAsInt()) == null) return Response.fail(1040, "绘本不存在");
        String key = State.childId(child) + ":" + id.getAsInt();
        List<String> order = List.of("DOWNLOADED", "PLAYED", "COMPLETED");
        String was = state.bookStatus.get(key);
        if (was == null || order.indexOf(was) < order.indexOf(status)) state.bookStatus.put(key, status);
        state.booksRead.remove(key);
        state.booksRead.add(0, key);
        return Response.ok(true);
    }

    /** Reading aloud: every page's score and uploaded voice; the book's stars come from the mean score, and the report joins the child's works. */
    private Response report(JsonObject child, JsonArray pages) {
        if (pages == null || pages.size() == 0) return Response.fail(1041, "没有跟读记录");
        int bookId = pages.get(0).getAsJsonObject().get("bookContentId").getAsInt() / 100;
        JsonObject book = book(bookId);
        if (book == null) return Response.fail(1040, "绘本不存在");
        // A page that was not read aloud comes with no voice; one that was must have its voice uploaded.
        int total = 0;
        int read = 0;
        for (JsonElement p : pages) {
            JsonElement key = p.getAsJsonObject().get("readAudioKey");
            if (key == null || key.isJsonNull()) continue;
            if (!state.uploads.containsKey(key.getAsString())) return Response.fail(1042, "录音未上传");
            total += p.getAsJsonObject().get("score").getAsInt();
            read++;
        }
        if (read == 0) return Response.fail(1041, "没有跟读记录");
        int mean = total / read;
        int star = mean > 80 ? 3 : mean > 60 ? 2 : 1;
        JsonObject body = new JsonObject();
        body.addProperty("bookId", bookId);
        reading(child, body, "COMPLETED");
        state.bookStars.put(State.childId(child) + ":" + bookId, star);
        state.bookReports.add(0, state.map("reportId", state.bookReports.size() + 1, "instStudentId", State.childId(child),
                "bookId", bookId, "bookName", book.get("name").getAsString(), "star", star, "coverUrl", MEDIA + "book_" + bookId + ".png",
                "typeText", "跟读", "title", child.get("englishName").getAsString() + "读了《" + book.get("name").getAsString() + "》",
                "gmtReportText", java.time.LocalDate.now().toString()));
        return Response.ok(true);
    }

    private JsonObject book(int id) {
        for (JsonElement b : state.picbooks.getAsJsonArray("books")) {
            if (b.getAsJsonObject().get("bookId").getAsInt() == id) return b.getAsJsonObject();
        }
        return null;
    }

    /** The books of a category (typeId 0: the institution's own; null: all), as the child sees them. */
    private List<Map<String, Object>> books(JsonObject child, Integer typeId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement b : state.picbooks.getAsJsonArray("books")) {
            if (typeId == null || b.getAsJsonObject().get("typeId").getAsInt() == typeId) list.add(detail(child, b.getAsJsonObject()));
        }
        return list;
    }

    private Map<String, Object> detail(JsonObject child, JsonObject book) {
        int id = book.get("bookId").getAsInt();
        String key = State.childId(child) + ":" + id;
        String status = state.bookStatus.get(key);
        long played = state.bookStatus.entrySet().stream().filter(e -> e.getKey().startsWith(State.childId(child) + ":")
                && !e.getValue().equals("DOWNLOADED")).count();
        return state.map("bookId", id, "name", book.get("name").getAsString(), "coverUrl", MEDIA + "book_" + id + ".png",
                "lv", book.get("lv").getAsString(), "intro", book.get("intro").getAsString(), "star", state.bookStars.getOrDefault(key, 0),
                "studyStatus", status, "studyStatusText", status == null ? null : Map.of("DOWNLOADED", "未读完", "PLAYED", "未跟读", "COMPLETED", "已跟读").get(status),
                "playedBookCount", (int) played, "slogan", state.picbooks.get("slogan").getAsString(),
                "instWebsiteUrl", "http://" + StandInServer.WEB_HOST + "/inst");
    }
}
