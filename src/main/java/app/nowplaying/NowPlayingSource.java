/*
 * Reads now-playing text from one of two fixed endpoints picked by kind: 0 parses a JSON stats
 * document, any other value scrapes an HTML page. Each branch compares the body with lastResponse
 * and returns lastResult when it is unchanged. Otherwise it records the body and clears lastResult
 * before parsing, so a body that yields nothing, or fails to parse, keeps giving null until the
 * server sends a different one.
 */
package app.nowplaying;

import android.util.Log;

import java.io.IOException;

import app.util.HttpClient;
import app.json.JsonArray;
import app.json.JsonObject;
import app.model.StationInfo;

public final class NowPlayingSource implements MetadataSource {

    public final int kind;

    public String lastResponse;
    public StationInfo lastResult;

    public NowPlayingSource(int kind) {
        this.kind = kind;
    }

    @Override
    public StationInfo fetchCurrent() throws IOException {
        String response;
        switch (kind) {
            case 0:
                response = new String(HttpClient.get("https://player.kohina.com/stats.json"),
                        "UTF-8");
                Log.d("INFO", response);
                if (response.equals(lastResponse)) {
                    return lastResult;
                }
                lastResponse = response;
                lastResult = null;
                JsonObject obj = new JsonObject(response);
                JsonArray historyArray = obj.optJsonArray("history");
                if (historyArray != null && historyArray.length() >= 1) {
                    // Only the newest history entry, the last one, is read; it must itself be an
                    // array whose element 1 holds the text.
                    int lastIndex = historyArray.length() - 1;
                    Object item = historyArray.get(lastIndex);
                    if (!(item instanceof JsonArray)) {
                        throw JsonArray.typeMismatch(lastIndex, "JSONArray");
                    }
                    response = ((JsonArray) item).getString(1);
                    // Splits on the first and last " - ": "A - B - C" gives artist A, title B,
                    // album C, and "A - B - C - D" keeps "B - C" as title; a single separator
                    // makes first equal last, so nothing is reported.
                    int first = response.indexOf(" - ");
                    int last = response.lastIndexOf(" - ");
                    if (first >= 0 && first != last) {
                        String artist = response.substring(0, first).trim();
                        String album = response.substring(last + 3).trim();
                        String name = response.substring(first + 3, last).trim();
                        StationInfo rv = new StationInfo();
                        rv.title = name;
                        rv.artist = artist;
                        rv.album = album;
                        lastResult = rv;
                        return lastResult;
                    }
                }
                return lastResult;
            default:
                response = new String(HttpClient.get("https://www.modules.pl/current_main.php"),
                        "UTF-8");
                Log.d("INFO", response);
                if (response.equals(lastResponse)) {
                    return lastResult;
                }
                lastResponse = response;
                lastResult = null;
                // The marker, with its double space, is 27 characters long, so the substring below
                // starts at the href value.
                int link = response.indexOf("<a class=\"now-link\"  href=\"");
                if (link >= 0) {
                    response = response.substring(link + 27);
                    // The href runs up to the closing quote and bracket, and the link text then
                    // runs up to "</a>".
                    link = response.indexOf("\">");
                    if (link >= 0) {
                        String url = response.substring(0, link);
                        response = response.substring(link + 2);
                        link = response.indexOf("</a>");
                        if (link >= 0) {
                            response = response.substring(0, link);
                            // Split at the first " - ": "A - B - C" gives artist A and title "B -
                            // C"; no album is set.
                            link = response.indexOf(" - ");
                            if (link >= 0) {
                                String artist = response.substring(0, link).trim();
                                String name = response.substring(link + 3).trim();
                                StationInfo rv = new StationInfo();
                                rv.title = name;
                                rv.artist = artist;
                                // The scraped href is stored as the artist store link.
                                rv.storeLinks.put("artist", url);
                                lastResult = rv;
                                return lastResult;
                            }
                        }
                    }
                }
                return lastResult;
        }
    }

    @Override public void close() {
    }
}
