/*
 * Part of the stand-in server (see StandInServer): one answer. The backend's answers are the
 * envelope that the app's HttpResult reads: {code, message, data}, code 200 for success.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class Response {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    public final int status;
    public final String contentType;
    public final Object body;

    Response(int status, String contentType, Object body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Response ok(Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 200);
        envelope.addProperty("message", "success");
        envelope.add("data", GSON.toJsonTree(data));
        return new Response(200, "application/json; charset=utf-8", GSON.toJson(envelope));
    }

    /** A refusal inside the envelope (HTTP 200), as the backend answers a failed rule. */
    static Response fail(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", null);
        return new Response(200, "application/json; charset=utf-8", GSON.toJson(envelope));
    }

    static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", text);
    }

    static Response html(String html) {
        return new Response(200, "text/html; charset=utf-8", html);
    }

    static Response bytes(String contentType, byte[] bytes) {
        return new Response(200, contentType, bytes);
    }
}
