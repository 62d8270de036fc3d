/*
 * Holds the settings of one HTTP call: URL, method, timeouts in milliseconds, form parameters,
 * headers and a completion Task. It can also copy its headers onto a connection.
 */
package app.http;

import app.common.Task;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    /**
     * Shared by every request, and applied only when useDefaultHeaders is true.
     */
    public static final HashMap<String, String> defaultHeaders = new HashMap<>();

    public HashMap<String, String> params = new HashMap<>();
    public boolean useDefaultHeaders = true;
    public int connectTimeout = 8000;
    public int readTimeout = 5000;
    public String method = "GET";
    public String url;
    public long timestamp = 0L;
    public Map<String, String> headers;
    public Task callback;

    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * Defaults are set first, so a per-request header with the same name replaces the default
     * value.
     */
    public final void applyRequestHeaders(HttpURLConnection connection) {
        if (useDefaultHeaders) {
            for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
