package app.json;

import org.json.JSONArray;

import static app.json.JsonObject.unchecked;

/**
 * A JSON array, parsed by org.json. Its failures are unchecked JsonExceptions.
 */
public final class JsonArray {
    public final JSONArray json;

    public JsonArray(JsonTokener tokener) {
        this.json = unchecked(() -> new JSONArray(tokener.tokener));
    }

    public JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    // the value, with nested objects and arrays wrapped
    public Object get(int index) {
        return unchecked(() -> JsonObject.wrap(json.get(index)));
    }

    public JsonObject getJsonObject(int index) {
        return unchecked(() -> new JsonObject(json.getJSONObject(index)));
    }

    public String getString(int index) {
        return unchecked(() -> json.getString(index));
    }

    // the exception for a value at index that is not of the given type
    public static JsonException typeMismatch(int index, String type) {
        return new JsonException("Value at " + index + " is not a " + type + ".");
    }
}
