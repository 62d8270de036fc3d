/*
 * Fetches the current track from one of three fixed sources chosen by providerType. Types 0 and 1
 * read JSON, and any other value scrapes an HTML fragment line by line. Each reader returns
 * lastTrack when the response text equals lastJson. Otherwise it builds a StationInfo, asks the
 * session for store links while ignoring failures, and caches the result as lastTrack.
 */
package app.nowplaying;

import android.text.Html;
import android.util.Log;

import app.util.HttpClient;
import app.util.StringUtils;

import app.radio.RadioSession;

import app.json.JsonObject;

import app.common.TextUtils2;

import app.model.StationInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public final class ScrapedMetadataSource implements MetadataSource {
    public final RadioSession session;
    public final int providerType; // 0: extasy, 1: ondacorta, otherwise smoothjazz
    public String lastJson;
    public StationInfo lastTrack;

    public ScrapedMetadataSource(RadioSession radioSession, int provider) {
        this.providerType = provider;
        this.session = radioSession;
    }

    @Override
    public final StationInfo fetchCurrent() throws IOException {
        // Any value other than 0 or 1 selects the HTML reader.
        switch (providerType) {
            case 0:
                return readExtasy();
            case 1:
                return readRadioStreaming();
            default:
                return readJazz();
        }
    }

    /**
     * Posts fixed form values and reads artist, song and image from the JSON reply. Unlike the
     * other readers, its cache check does not require lastTrack to be set.
     */
    private StationInfo readExtasy() throws IOException {
        String url =
                "https://extasy.es/current_treck.php?_={ts}";
        url = url.replace("{ts}",
                String.valueOf((System.currentTimeMillis() / 1000)));
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "curent_trek");
        params.put("theme", "2");
        params.put("x", "968");
        params.put("y", "982");
        params.put("ns", "2");
        byte[] result = HttpClient.post(url, params);
        String json = new String(result, "UTF-8");
        Log.d("INFO", json);
        if(json.equals(lastJson)) {
            return lastTrack;
        }else {
            lastJson = json;
        }
        JsonObject root = new JsonObject(json);
        StationInfo stationInfo = new StationInfo();
        stationInfo.artist = root.getString("artist");
        stationInfo.title = root.getString("song");
        stationInfo.album = "";
        stationInfo.imageUrl = root.getString("image");
        try {
            session.loadStoreLinks(stationInfo);
        }catch (Exception ignored) { ignored.printStackTrace(); }
        lastTrack = stationInfo;
        return stationInfo;
    }

    /**
     * The song fields sit under now_playing.song, while the playlist name is read from now_playing
     * itself.
     */
    private StationInfo readRadioStreaming() throws IOException {
        String url =
                "https://radio.ondacorta.cl/api/live/nowplaying/ondacorta?{ts}";
        url = url.replace("{ts}",
                String.valueOf((System.currentTimeMillis() / 1000)));
        byte[] result = HttpClient.get(url);
        String json = new String(result, "UTF-8");
        // Requiring a non-null lastTrack means that text whose earlier parse threw is parsed again
        // rather than answered with null.
        if(json.equals(lastJson) && lastTrack != null) {
            return lastTrack;
        }else {
            lastJson = json;
        }
        JsonObject nowPlaying = new JsonObject(json).getJsonObject("now_playing");
        JsonObject songInfo = nowPlaying.getJsonObject("song");
        StationInfo stationInfo = new StationInfo();
        stationInfo.artist = songInfo.getString("artist");
        stationInfo.title = songInfo.getString("title");
        stationInfo.album = songInfo.getString("album");
        stationInfo.imageUrl = songInfo.getString("art");
        stationInfo.playlist = nowPlaying.getString("playlist");
        try {
            session.loadStoreLinks(stationInfo);
        }catch (Exception ignored) { ignored.printStackTrace(); }
        lastTrack = stationInfo;
        return stationInfo;
    }

    /**
     * Matches class names at the start of each trimmed line. A later matching line overwrites what
     * an earlier one set.
     */
    private StationInfo readJazz() throws IOException {
        String url =
                "https://www.smoothjazz.com/sites/default/files/now_playing/sjnp.txt?{ts}";
        url = url.replace("{ts}",
                String.valueOf((System.currentTimeMillis() / 1000)));
        byte[] result = HttpClient.get(url);
        String html = new String(result, "UTF-8");
        if(html.equals(lastJson) && lastTrack != null) {
            return lastTrack;
        }else {
            lastJson = html;
        }
        StationInfo stationInfo = new StationInfo();
        for(String s : html.split("\n")) {
            s  = s.trim();
            if(s.startsWith("<span class=\"artist-name\">")) {
                stationInfo.artist  = extractHtmlText(s, "<span class=\"artist-name\">");
            }
            if(s.startsWith("<span class=\"song-title\">")) {
                stationInfo.title  = extractHtmlText(s, "<span class=\"song-title\">");
            }
            if(s.startsWith("<span class=\"album-title\">")) {
                stationInfo.album  = extractHtmlText(s, "<span class=\"album-title\">");
            }
            // A relative image path is resolved against the site root. A missing src leaves
            // imageUrl null.
            if(s.contains("class=\"image-style-album2x\"")) {
                String image = extractAttribute(s, "src");
                if(!TextUtils2.isEmpty(image)) {
                    image = StringUtils.resolveUrl("https://www.smoothjazz.com",
                            image);
                }
                stationInfo.imageUrl = image;
            }
        }
        // This second pass collects shop links. Each anchor's lowercased alt text becomes the
        // storeLinks key, and "artist url" is renamed to "artist".
        for(String s : html.split("\n")) {
            if(!s.trim().startsWith("<a class=\"shop-logo\"") &&
                    !s.trim().startsWith("<a class=\"visible_shop-logo\"")) {
                continue;
            }
            String href = extractAttribute(s, "href");
            String alt = extractAttribute(s, "alt");
            if(alt != null) { alt = alt.toLowerCase(Locale.ROOT); }
            if(!TextUtils2.isEmpty(href) && !TextUtils2.isEmpty(alt)) {
                if("artist url".equals(alt.toLowerCase(Locale.ROOT))) {
                    alt = "artist";
                }
                stationInfo.storeLinks.put(alt.toLowerCase(Locale.ROOT), href);
            }
        }
        try {
            session.loadStoreLinks(stationInfo);
        }catch (Exception ignored) { ignored.printStackTrace(); }
        lastTrack = stationInfo;
        return stationInfo;
    }

    /**
     * Assumes text begins with prefix. It keeps what follows up to the first '<' and decodes HTML
     * entities, so "A &amp; B</span>" after the prefix gives "A & B".
     */
    public static String extractHtmlText(String text, String prefix) {
        text = text.substring(prefix.length());
        String[] fs = text.split("<");
        text = fs[0];
        return Html.fromHtml(text).toString();
    }

    /**
     * Uses only the first match that is preceded by a space and returns the text up to the next
     * double quote, or null if there is none. For example, "src" on <img alt="x" src="/a.jpg">
     * gives "/a.jpg".
     */
    public static String extractAttribute(String text, String name) {
        String[] fs = text.split(" " + name + "=\"");
        if(fs.length < 2) {
            return null;
        }
        String value = fs[1];
        fs = value.split("\"");
        return fs[0];
    }

    @Override
    public final void close() {
        // does nothing.
    }
}
