/*
 * Sends HTTP requests over HttpURLConnection. get and both post forms go through send, which opens
 * via open (method, 8-second timeouts, User-Agent, optional content type and headers), writes any
 * body, rejects non-2xx replies through check and reads the whole body into memory. openConnection
 * and downloadFile reuse open for callers that read the stream themselves. The dialog methods
 * forward to the static modals.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.common.Task;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import app.http.HttpRequest;
import app.selector.SelectorItem;
import app.selector.SelectorListener;
import ui.ModalUtils;

/**
 * HTTP calls of the app (GET, POST, streamed downloads) and its modal dialogs, which go to
 * the ModalUtils the activity sets in modals.
 */
public class HttpClient {
    public static final String USER_AGENT = "radio-tv/1.0 (Android)";
    public static final int TIMEOUT = 8000;

    public static ModalUtils modals;

    // one GET returning the body
    public static byte[] get(String url) throws IOException {
        return send(url, "GET", null, null, null);
    }

    // a form-urlencoded POST
    public static byte[] post(String url, Map<String, String> form) throws IOException {
        // Each key and value is URL-encoded in UTF-8 and the pairs are joined by &, e.g. {q: "a
        // b"} becomes q=a+b.
        return send(url, "POST", null, "application/x-www-form-urlencoded", encodeForm(form).getBytes(StandardCharsets.UTF_8));
    }

    // a POST of the body as is; headers and contentType may be null
    public static byte[] post(String url, Map<String, String> headers, String contentType, String body) throws IOException {
        return send(url, "POST", headers, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    // the open connection for the request (a POST goes with an empty body), or null when it cannot
    // be opened; a reply that is not 2xx fails at getInputStream (404 as FileNotFoundException,
    // which EventStreamThread retries)
    public static HttpURLConnection openConnection(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            // Null headers here, because the request adds its own headers below and its timeouts
            // override the 8-second defaults.
            connection = open(request.url, request.method, null, null);
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            request.applyRequestHeaders(connection);
            // write() also sets doOutput, so a POST goes out with an empty body instead of none.
            if ("POST".equals(request.method)) write(connection, new byte[0]);
            // getResponseCode sends the request and waits for the reply, so connection errors land
            // in the catch below rather than in the caller.
            connection.getResponseCode();
            return connection;
        } catch (IOException e) {
            // The half-open connection is released before null tells the caller that nothing could
            // be opened.
            if (connection != null) connection.disconnect();
            return null;
        }
    }

    // streams the body to out, reporting progress; a true from progress stops it
    public static void downloadFile(String url, long freeSpace, Map<String, String> headers, OutputStream out, Task progress) throws IOException {
        HttpURLConnection connection = open(url, "GET", headers, null);
        try {
            // check runs before anything is read, so an error page is never written to out.
            check(connection, url);
            long total = connection.getContentLengthLong();
            // getContentLengthLong is -1 when the server sends no length, which passes this check
            // for any non-negative freeSpace.
            if (total > freeSpace)
                throw new IOException("Not enough space for " + total + " bytes");
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[16384];
                int done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // A true return leaves the loop early; the finally blocks still close in, out
                    // and the connection, keeping the bytes already written.
                    if (progress.onProgress(done, (int) total)) return;
                }
            } finally {
                in.close();
            }
        } finally {
            out.close();
            connection.disconnect();
        }
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    // a message with an ok button and an optional negative one
    public static void showAlert(Context context, String text, String ok, String negativeOrNull, SelectorListener listener) {
        // modals must be assigned first; while it is null these calls throw NullPointerException.
        modals.showAlert(context, text, ok, negativeOrNull, listener);
    }

    // a picker of the items
    public static void showSelector(Context context, List<SelectorItem> items, String title, SelectorListener listener) {
        modals.showSelector(context, items, title, listener);
    }

    private static byte[] send(String url, String method, Map<String, String> headers, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = open(url, method, headers, contentType);
        try {
            // The body is written before check reads the response code, because reading the code
            // sends the request.
            if (body != null) write(connection, body);
            check(connection, url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) bytes.write(buffer, 0, read);
            in.close();
            // The whole body is buffered in memory; large files go through downloadFile, which
            // streams.
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String method, Map<String, String> headers, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // The caller's headers are applied after these, so a User-Agent or Content-Type among them
        // replaces the default, since setRequestProperty overwrites by key.
        connection.setRequestProperty("User-Agent", USER_AGENT);
        if (contentType != null) connection.setRequestProperty("Content-Type", contentType);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    private static void write(HttpURLConnection connection, byte[] body) throws IOException {
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
    }

    // a reply that is not 2xx fails; 404 as FileNotFoundException
    private static void check(HttpURLConnection connection, String url) throws IOException {
        int code = connection.getResponseCode();
        // 404 gets its own FileNotFoundException so callers can tell a missing resource from other
        // failures; any other code outside 200 to 299 fails, e.g. 302 gives 302 / 100 = 3.
        if (code == 404) throw new FileNotFoundException(url);
        if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
    }

    private static String encodeForm(Map<String, String> form) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // The separator goes before every pair but the first, so an empty form yields an empty
            // body.
            if (text.length() > 0) text.append('&');
            text.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return text.toString();
    }
}
