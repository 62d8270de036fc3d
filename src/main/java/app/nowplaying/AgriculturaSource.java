/*
 * Downloads the day's program schedule for a fixed station id, wrapped as a JSONP call, and
 * reports the program on air now. Parsed items stay in entries while the raw body is unchanged,
 * and each call scans them for the window holding the current time. lastEntry and lastResult make
 * calls within one program return the same StationInfo, whose artist and title are both the
 * program name.
 */
package app.nowplaying;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import app.util.HttpClient;
import app.json.JsonArray;
import app.json.JsonObject;
import app.model.StationInfo;

public final class AgriculturaSource implements MetadataSource {

    public final String radioId = "agricultura";

    public String lastResponse;
    public StationInfo lastResult;

    @Override
    public StationInfo fetchCurrent() throws IOException {
        // Seconds since the epoch; the same value goes into the URL and is compared with each
        // entry's estart and eend below.
        long now = System.currentTimeMillis() / 1000;
        String url    = "https://infiny.stream/player/api/programs/{ts}/{radioId}".replace("{ts}", String.valueOf(now)).replace("{radioId}", radioId);
        byte[] bytes  = HttpClient.get(url);
        String response = new String(bytes, "UTF-8");

        Log.d("INFO", response);
        // An unchanged body keeps the entries parsed earlier. A body is remembered only once it
        // parsed, so one that failed is parsed again.
        if (!response.equals(lastResponse)) {
            // Kept because response is rewritten by the stripping below, and lastResponse must
            // match the raw body of the next download.
            String body = response;

            // strip the JSONP wrapper "programsDay(...)"
            response = response.replace("programsDay(", "");
            // Cuts exactly one final character, the wrapper's closing parenthesis.
            response = response.substring(0, response.length() - 1);

            // Cleared before parsing, so old items never mix with new ones.
            entries.clear();
            JsonArray items = new JsonObject(response).getJsonArray("items");
            for (int i = 0; i < items.length(); i++) {
                JsonObject item = items.getJsonObject(i);
                ProgramEntry entry = new ProgramEntry();
                entry.startTime   = item.getLong("estart");
                entry.endTime     = item.getLong("eend");
                entry.programName = item.getString("programName");
                item.getString("description");
                String imgUrl     = item.getString("img_portada");
                if (imgUrl.startsWith("//")) {
                    imgUrl        = "https:" + imgUrl;
                }
                entry.imageUrl    = imgUrl;
                entries.add(entry);
            }
            lastResponse = body;
        }

        ProgramEntry current = null;
        // There is no break, so when windows overlap the last match wins: now=1000 with [900,1100)
        // then [950,1050) picks the second.
        for (ProgramEntry entry : entries) {
            if (entry.startTime <= now && now < entry.endTime) {
                current = entry;
            }
        }
        if (null == current) {
            return null;
        }

        // Same start as the program last reported, so the cached object is returned unchanged.
        if (lastEntry != null && lastEntry.startTime == current.startTime) {
            return lastResult;
        }
        lastEntry = current;

        StationInfo rv = new StationInfo();
        rv.artist = rv.title = current.programName;
        rv.imageUrl = current.imageUrl;
        lastResult = rv;
        return lastResult;
    }

    @Override public void close() {
    }

    public ArrayList<ProgramEntry> entries = new ArrayList<>();
    public ProgramEntry lastEntry;

    public final class ProgramEntry {
        public long startTime;
        public long endTime;
        public String programName;
        public String imageUrl;
    }
}
