/*
 * A reply of the stand-in for the estate's service server / door platform, with helpers for
 * the app's envelopes: {code,message,result[]} (main API) and {success,message,data} (door platform).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final int status;
    private final String contentType;
    private final byte[] body;

    public Reply(int status, String contentType, byte[] body) { this.status = status; this.contentType = contentType; this.body = body; }

    public int status() { return status; }
    public String contentType() { return contentType; }
    public byte[] body() { return body; }

    public static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }
    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
    public static Reply bytes(String contentType, byte[] data) { return new Reply(200, contentType, data); }
    public static Reply notFound() { return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)); }

    /** {"code":1,"message":"成功","result":[...]}; a result that is no list becomes a one-element list, null an empty one. */
    public static Reply ok(Object result) { return ok("成功", result); }
    public static Reply ok(String message, Object result) { return envelope(1, message, list(result)); }
    /** {"code":0,"message":message,"result":[]} */
    public static Reply fail(String message) { return envelope(0, message, new JsonArray()); }

    /** The door platform's envelope {"success":..,"message":..,"data":..}. */
    public static Reply platform(boolean success, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        o.add("data", GSON.toJsonTree(data));
        return json(o);
    }

    private static Reply envelope(int code, String message, JsonArray result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("result", result);
        return json(o);
    }

    private static JsonArray list(Object result) {
        if (result == null) return new JsonArray();
        JsonElement e = GSON.toJsonTree(result);
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
