/*
 * Polls one fixed stream-info endpoint for the current track and turns its JSON into a
 * StationInfo. The raw response text is kept in lastJson, and an unchanged response returns
 * lastTrack without parsing again. Store links come first from the track's own purchase link and
 * then from the session. The cover image is used only when the session supplies none.
 */
package app.nowplaying;

import android.util.Log;

import app.util.HttpClient;

import app.radio.RadioSession;

import app.json.JsonObject;

import app.common.TextUtils2;

import app.model.StationInfo;

import java.io.IOException;

public final class CentovaMetadataSource implements MetadataSource {
    public String lastJson;
    public final RadioSession session;
    public StationInfo lastTrack;

    public CentovaMetadataSource(RadioSession radioSession) {
        this.session = radioSession;
    }

    @Override
    public final StationInfo fetchCurrent() throws IOException {
        // The same identifier fills both the username and rid values. {ts} becomes the current
        // time in seconds, so the URL differs on each poll.
        String radioId = "pidtvfcc";
        String userName = radioId;
        String url =
                "https://centova.wlservices.org:2199/external/rpc.php?m=streaminfo.get&username={username}&rid={radioId}&_=1666375109343&{ts}";
        url = url.replace("{ts}",
                String.valueOf((System.currentTimeMillis() / 1000)));
        url = url.replace("{username}", userName);
        url = url.replace("{radioId}", radioId);
        byte[] result = HttpClient.get(url);
        String json = new String(result, "UTF-8");
        Log.d("INFO", json);
        if(json.equals(lastJson)) {
            return lastTrack;
        }else {
            lastJson = json;
        }
        JsonObject root = new JsonObject(json);
        JsonObject songInfo = root.getJsonArray("data").getJsonObject(0);
        songInfo = songInfo.getJsonObject("track");
        if(songInfo.has("playlist")) {
            JsonObject playlist = songInfo.getJsonObject("playlist");
            // Clearing lastJson makes the next poll parse again even if the text repeats. The null
            // result means there is no track to show.
            if("Station identification".equals(playlist.optString("title"))) {
                lastJson = null;
                return null; // do not show the track.
            }
        }
        StationInfo stationInfo = new StationInfo();
        stationInfo.artist = songInfo.getString("artist");
        stationInfo.title = songInfo.getString("title");
        stationInfo.album = songInfo.getString("album");
        if(songInfo.has("buyurl")) {
            final String buyurl = songInfo.getString("buyurl");
            // Later host matches override earlier ones, and a link that matches none is filed
            // under "artist".
            String store = "artist";
            if(buyurl.contains("music.apple.com")) {
                store = "apple";
            }
            if(buyurl.contains("spotify.com")) {
                store = "spotify";
            }
            if(buyurl.contains("last.fm")) {
                store = "lastfm";
            }
            stationInfo.storeLinks.put(store, buyurl);
            Log.d("STORE", buyurl);
        }
        // Failures are printed and ignored, so the track is still returned.
        try {
            session.loadStoreLinks(stationInfo);
        }catch (Exception ignored) { ignored.printStackTrace(); }
        if(TextUtils2.isEmpty(stationInfo.imageUrl)) {
            String imageurl = songInfo.getString("imageurl");
            // Cover URLs containing "nocover" are skipped. Others have their 100x100 size text
            // swapped for 400x400.
            if(!imageurl.contains("nocover")) {
                String bigImage = imageurl.replace("100x100", "400x400");
                stationInfo.imageUrl = bigImage;
            }
        }
        lastTrack = stationInfo;
        return stationInfo;
    }

    @Override
    public final void close() {

    }
}
