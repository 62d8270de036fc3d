/*
 * Reads a server-sent event stream on its own thread. run opens a POST connection through
 * openStream, retrying when the reply is not found, then reads lines and hands each completed
 * event's data text to the listener. The listener also receives null exactly once, either when the
 * stream cannot be opened or when reading ends, so null marks the end of the stream. Clearing the
 * public running flag stops the read loop before the next line is read.
 */
package app.radio;

import android.util.Log;

import app.common.Task;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequest;
import app.http.PostRequest;
import app.util.HttpClient;
import app.util.StringUtils;
import app.nowplaying.StreamEventTask;

public final class EventStreamThread extends Thread {

    public static final String TAG = EventStreamThread.class.getSimpleName();

    public InputStream inputStream;
    public HttpURLConnection connection;
    public final String url;
    public final Map<String, String> headers;
    public final Task listener;
    public boolean running;

    public EventStreamThread(String url, StreamEventTask listener) {
        this.url = url;
        this.headers = null;
        this.listener = listener;
    }

    /**
     * Adds the event-stream Accept and keep-alive headers to the given map, or to a new map when
     * none is given, and sets connection and inputStream for run to read; a null connection
     * becomes an IOException.
     */
    public final void openStream(String url, Map<String, String> headers) throws IOException {
        if (headers == null)
            headers = new HashMap<>();
        headers.put("Accept", "text/event-stream");
        headers.put("Connection", "keep-alive");

        Log.d(TAG, "opening stream " + url);

        HttpRequest request = new PostRequest(url);
        request.readTimeout = 10000;
        request.connectTimeout = 0;
        request.headers = headers;

        this.connection = HttpClient.openConnection(request);
        if (this.connection == null)
            throw new IOException(StringUtils.concat("Cannot open event stream ", url));

        this.inputStream = this.connection.getInputStream();
    }

    @Override
    public void run() {
        // Only not-found failures use up these three attempts, and each of them waits 10 s before
        // going on.
        int attempts = 3;
        boolean connected;
        while (true) {
            boolean retry;
            try {
                openStream(url, this.headers);
                connected = true;
                break;
            } catch (FileNotFoundException ex) {
                Log.d(TAG, StringUtils.newBuilder("Not found. Retrying ").append(this.url).toString());
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ex1) {
                    ex1.printStackTrace();
                }
                attempts--;
                retry = true;
            } catch (IOException e) {
                Log.e(TAG, StringUtils.newBuilder("Cannot open ").append(this.url).toString(), e);
                e.printStackTrace();
                retry = false;
            }
            // A retry also needs running to be true. Any other IOException, or a used-up count,
            // falls through to close what was opened and report null.
            if (retry && attempts > 0 && running)
                continue;

            if (running)
                Log.d(TAG, StringUtils.newBuilder("Max retries reached. Dropping ").append(this.url).toString());

            this.running = false;

            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (this.connection != null)
                this.connection.disconnect();

            this.listener.onResult(null);
            connected = false;
            break;
        }
        if (!connected) {
            return;
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        // Set only after a successful open, so clearing it ends the loop below before the next
        // readLine.
        this.running = true;
        try {
            StringBuffer data = new StringBuffer();

            String line = "";
            int counter = 0;
            while (this.running && (line = in.readLine()) != null) {

                // counter holds how many blank lines came in a row; a line counts as blank when it
                // is empty after trim.
                boolean empty = line.trim().length() == 0;
                if (empty) {
                    counter++;
                } else {
                    counter = 0;
                }

                // the first empty line ends an event
                if (counter == 1) {
                    // A blank line with nothing buffered sends nothing, and blank lines after the
                    // first in a run reach neither branch.
                    if (data.length() != 0) {
                        this.listener.onResult(data.toString());
                        data = new StringBuffer();
                    }
                    continue;
                }

                if (counter == 0) {
                    // Only data: lines are kept, without the five-character prefix and with a
                    // newline added. So "data:a", then "data: b", then a blank line deliver "a\n
                    // b\n"; fields such as event: or id: are dropped.
                    if (line.startsWith("data:")) {
                        data.append(line.substring(5)).append("\n");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached at end of stream, on a read error, or once running is cleared; closes everything
        // and signals the end with null.
        this.running = false;
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (this.connection != null)
            this.connection.disconnect();

        this.listener.onResult(null);
    }
}
