/*
 * Reads the current track from one of four sources chosen by providerType. Types 0 and 1 fetch
 * JSON by GET, type 2 posts a form and scrapes the HTML reply, and type 3 reads the stream title
 * the activity exposes. Types 0 to 2 keep the last response text in source and return lastTrack
 * when it repeats; type 3 keeps the last title in radioId instead. Each new track goes to
 * session.loadStoreLinks, whose failures are printed and ignored, and is then stored as lastTrack.
 */
package app.nowplaying;

import android.util.Log;

import app.util.HttpClient;

import app.radio.RadioActivity;
import app.radio.RadioSession;

import app.json.JsonObject;

import app.common.TextUtils2;

import app.model.StationInfo;

import java.io.IOException;
import java.util.HashMap;

public class RadioMetadataSource implements MetadataSource {
    /**
     * For type 3 this holds the last stream title seen rather than an id.
     */
    public String radioId;

    public Object source; // last response text, or the activity for type 3
    public final int providerType; // 0: infiny
    // 1: openStream.
    // 2: MON40.
    // 3: direct
    public StationInfo lastTrack;
    public RadioSession session;

    public RadioMetadataSource(RadioSession session, String radioId, int providerType) {
        this.providerType = providerType;
        this.session = session;
        this.radioId = radioId;
    }

    public RadioMetadataSource(RadioActivity activity, RadioSession radioSession) {
        this.providerType = 3;
        this.source = activity;
        this.session = radioSession;
    }

    /**
     * Returns the title unchanged here. It runs on the type 3 title before the " - " split, so a
     * subclass can strip extra text.
     */
    public String cleanTitle(String title) {
        return title;
    }

    @Override
    public final void close() {
        // Types 0 to 2 keep their cache. Any other type forgets the last title and track, so the
        // next fetch parses even an unchanged title.
        switch (providerType) {
            case 0:
            case 1:
            case 2: return;
        }
        radioId = null;
        this.lastTrack = null;
    }

    @Override
    public final StationInfo fetchCurrent() throws IOException {
        String url;
        switch (providerType) {
            case 0:
                url = "https://infiny.live/uploads/radios/{radioId}/json/now.json?_={ts}";
                url = url.replace("{ts}",
                        String.valueOf((System.currentTimeMillis() / 1000)));
                url = url.replace("{radioId}", radioId);
                byte[] result = HttpClient.get(url);
                String json = new String(result, "UTF-8");
                Log.d("INFO", json);
                // source is an Object compared with equals, so this matches only when it holds the
                // identical response text.
                if(json.equals(source)) {
                    return lastTrack;
                }else {
                    this.source = json;
                }
                // If parsing then throws, source already holds this text, so a repeat of it
                // returns null instead of an older track.
                this.lastTrack = null;
                JsonObject root = new JsonObject(json);
                StationInfo stationInfo = new StationInfo();
                stationInfo.artist = root.getJsonObject("artist").getString("name");
                stationInfo.title = root.getString("name");
                stationInfo.album = "";
                stationInfo.imageUrl = root.getJsonObject("images").getString("medium");
                try {
                    session.loadStoreLinks(stationInfo);
                }catch (Exception ignored) { ignored.printStackTrace(); }
                lastTrack = stationInfo;
                return stationInfo;
            // Type 1 does not clear lastTrack first. A response with an empty title returns the
            // previous track without loading store links.
            case 1:
                url = "https://listen.openstream.co/{radioId}/metadata";
                url = url.replace("{ts}",
                        String.valueOf((System.currentTimeMillis() / 1000)));
                url = url.replace("{radioId}", radioId);
                result = HttpClient.get(url);
                json = new String(result, "UTF-8");
                Log.d("INFO", json);
                if(json.equals(source)) {
                    return lastTrack;
                }else {
                    this.source = json;
                }
                root = new JsonObject(json);
                stationInfo = new StationInfo();
                stationInfo.artist = root.getString("artist");
                stationInfo.title = root.getString("title");
                stationInfo.album = "";
                if(TextUtils2.isEmpty(stationInfo.title)) {
                    return lastTrack;
                }
                try {
                    session.loadStoreLinks(stationInfo);
                }catch (Exception ignored) { ignored.printStackTrace(); }
                lastTrack = stationInfo;
                return stationInfo;
            case 2:
                url = "https://widgets.autopo.st/widgets/public/mon40/nowplaying.php?_={ts}";
                url = url.replace("{ts}", String.valueOf((System.currentTimeMillis() / 1000)));
                HashMap<String, String> params = new HashMap<>();
                params.put("id", radioId);
                params.put("index", "0");
                params.put("action", "radio_player_update_stream_title");
                // The form parameters go in the POST body, and the reply is HTML rather than JSON.
                result = HttpClient.post(url, params);
                json = new String(result, "UTF-8");
                Log.d("INFO", json);
                if(json.equals(source)) {
                    return lastTrack;
                }else {
                    this.source = json;
                }
                this.lastTrack = null;
                // Each early null below leaves source set, so the same reply later returns the
                // cleared lastTrack, which is null.
                int index = json.indexOf("<td><font face=\"Ubuntu\" size=\"3\">");
                if (index < 0) return null;
                // 33 is the length of the marker text, so line starts right after it and is cut at
                // the first "<br>".
                String line = json.substring(index + 33);
                index = line.indexOf("<br>");
                if (index < 0) return null;
                line = line.substring(0, index).trim();
                if (TextUtils2.isEmpty(line)) return null;
                // The expected shape is "Artist - Title", split at the first " - ". For example,
                // "A - B - C" gives artist "A" and title "B - C".
                index = line.indexOf(" - ");
                if (index < 0) return null;
                String artist = line.substring(0, index).trim();
                String title = line.substring(index + 3).trim();
                // Extraer album si está disponible
                String album = "";
                // A bracket at index 0 is ignored. For example, "Song [From: Album (Live)]" gives
                // album " Album " and title "Song". Without a colon, the album keeps all text
                // after the bracket.
                int albumIndex = title.indexOf("[");
                if (albumIndex > 0) {
                    album = title.substring(albumIndex + 1).trim();
                    // keep the text after the first colon, up to the next bracket or parenthesis
                    int colonIndex = album.indexOf(":");

                    if (colonIndex > 0) {
                        String afterColon = album.substring(colonIndex + 1);
                        int bracketIndex = afterColon.indexOf("[");
                        int parenthIndex = afterColon.indexOf("(");
                        if(bracketIndex > 0 && (parenthIndex < 0 || bracketIndex < parenthIndex)) {
                            album = afterColon.substring(0, bracketIndex);
                        }else
                        if(parenthIndex > 0 && (bracketIndex < 0 || parenthIndex < bracketIndex)) {
                            album = afterColon.substring(0, parenthIndex);
                        }else {
                            // With no bracket or parenthesis after the colon, the last character
                            // is dropped.
                            album = afterColon.substring(0, afterColon.length() - 1);
                        }
                    }
                    title = title.substring(0, albumIndex).trim();
                }
                stationInfo = new StationInfo();
                stationInfo.title = title;
                stationInfo.artist = artist;
                stationInfo.album = album;
                // 10 is the length of the image marker, and the URL runs up to the following
                // height attribute.
                index = json.indexOf("<img src=\"");
                if (index > 0) {
                    String image = json.substring(index + 10);
                    index = image.indexOf("\" height");
                    stationInfo.imageUrl = image.substring(0, index).trim();
                }
                try {
                    session.loadStoreLinks(stationInfo);
                }catch (Exception ignored) { ignored.printStackTrace(); }
                lastTrack = stationInfo;
                return  stationInfo;
        }
        // Type 3: a missing title gives null, and a title equal to the last one gives the cached
        // track.
        String title = ((RadioActivity) source).streamMetadata.get("title");
        if(title == null) {
            return null;
        }else {
            if(title.equals(radioId)) {
                return lastTrack;
            }
            // The title is stored before the split, so a title without " - " returns null now and
            // also on every repeat.
            radioId = title;
            lastTrack = null;
            title = cleanTitle(title);
            // For example, "Artist - Song" gives artist "Artist" and title "Song".
            int sep = title.indexOf(" - ");
            if (sep < 0) return null;
            String artist = title.substring(0, sep).trim();
            title = title.substring(sep + 3).trim();
            StationInfo stationInfo = new StationInfo();
            stationInfo.artist = artist;
            stationInfo.title = title;
            stationInfo.album = "";
            try {
                session.loadStoreLinks(stationInfo);
            }catch (Exception ignored) { ignored.printStackTrace(); }
            lastTrack = stationInfo;
            return stationInfo;
        }
    }
}
