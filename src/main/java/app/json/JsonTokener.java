package app.json;

import org.json.JSONTokener;

/**
 * Reads JSON values from a text.
 */
public final class JsonTokener {
    public final JSONTokener tokener;

    public JsonTokener(String text) {
        this.tokener = new JSONTokener(text);
    }
}
