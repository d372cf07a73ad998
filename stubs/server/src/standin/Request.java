/*
 * Part of the stand-in server (see StandInServer): one request.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, List<String>> headers;
    public final byte[] body;

    Request(String method, String host, String path, String rawQuery, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.headers = headers;
        this.body = body;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JsonObject json() {
        String text = text().trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    /** A body that is a JSON list, or null. */
    public com.google.gson.JsonArray jsonArray() {
        String text = text().trim();
        return text.startsWith("[") ? JsonParser.parseString(text).getAsJsonArray() : null;
    }

    public long queryLong(String name) {
        try {
            return Long.parseLong(query.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int queryInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
