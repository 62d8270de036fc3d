package app.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.json.JsonObject;
import app.util.HttpClient;

/**
 * Posts a JSON object and hands the parsed reply to onResponse, on the calling thread.
 */
public abstract class JsonCallback {

    public abstract void onResponse(JsonObject result);

    public void post(String url, JsonObject params) throws IOException {
        byte[] bytes = HttpClient.post(url, null, "application/json", params.toString());
        onResponse(new JsonObject(new String(bytes, StandardCharsets.UTF_8).trim()));
    }
}
