package app.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array, parsed by org.json. Its failures are unchecked JsonExceptions.
 */
public final class JsonArray {
    public final JSONArray json;

    public JsonArray(String text) {
        try {
            this.json = new JSONArray(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonArray(JsonTokener tokener) {
        try {
            this.json = new JSONArray(tokener.tokener);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    // the value, with nested objects and arrays wrapped
    public Object get(int index) {
        try {
            return JsonObject.wrap(json.get(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public JsonObject getJsonObject(int index) {
        try {
            return new JsonObject(json.getJSONObject(index));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public String getString(int index) {
        try {
            return json.getString(index);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    // the exception for a value at index that is not of the given type
    public static JsonException typeMismatch(int index, String type) {
        return new JsonException("Value at " + index + " is not a " + type + ".");
    }
}
