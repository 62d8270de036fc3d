/*
 * Wraps org.json's JSONObject so callers never handle its checked JSONException. The reads that
 * can fail go through unchecked(), which rethrows as JsonException. wrap() turns nested JSONObject
 * and JSONArray values into JsonObject and JsonArray, so readers stay inside this API.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object, parsed and written by org.json. Its failures are unchecked JsonExceptions.
 */
public final class JsonObject {
    public final JSONObject json;

    public JsonObject() {
        this.json = new JSONObject();
    }

    public JsonObject(String text) {
        this.json = unchecked(() -> new JSONObject(text));
    }

    public JsonObject(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    // the value, with nested objects and arrays wrapped; null when missing
    public Object opt(String key) {
        return wrap(json.opt(key));
    }

    public String getString(String key) {
        return unchecked(() -> json.getString(key));
    }

    /**
     * Unlike getString, a missing key does not throw here; org.json returns an empty string
     * instead.
     */
    public String optString(String key) {
        return json.optString(key);
    }

    public int getInt(String key) {
        return unchecked(() -> json.getInt(key));
    }

    public long getLong(String key) {
        return unchecked(() -> json.getLong(key));
    }

    public JsonObject getJsonObject(String key) {
        return unchecked(() -> new JsonObject(json.getJSONObject(key)));
    }

    public JsonArray getJsonArray(String key) {
        return unchecked(() -> new JsonArray(json.getJSONArray(key)));
    }

    public JsonArray optJsonArray(String key) {
        // optJSONArray gives null for a missing key or a non-array value, so callers check for
        // null rather than catch.
        JSONArray array = json.optJSONArray(key);
        return array == null ? null : new JsonArray(array);
    }

    // note the order: the value first, then its key
    public JsonObject put(Object value, String key) {
        return unchecked(() -> {
            // A JsonObject is unwrapped to its JSONObject so org.json holds its own type, which it
            // writes as a nested object.
            json.put(key, value instanceof JsonObject ? ((JsonObject) value).json : value);
            return this;
        });
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) return new JsonObject((JSONObject) value);
        if (value instanceof JSONArray) return new JsonArray((JSONArray) value);
        return value;
    }

    // a read of org.json whose JSONException is thrown as a JsonException
    interface Read<T> {
        T read() throws JSONException;
    }

    /**
     * The lambda lets each reader pass one expression; only JSONException is converted, so other
     * runtime exceptions pass through unchanged.
     */
    static <T> T unchecked(Read<T> read) {
        try {
            return read.read();
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }
}
