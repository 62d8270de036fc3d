/*
 * Polls a playlist API for one station id and reports its newest track, with store links and cover
 * looked up through the session. An unchanged body returns the cached lastTrack; when
 * maxAgeMinutes is nonzero, a track whose played time is older than that many minutes is dropped,
 * and 0 turns the check off. The two-argument constructor uses 15 minutes.
 */
package app.nowplaying;

import android.util.Log;

import java.io.IOException;

import app.radio.RadioSession;
import app.util.HttpClient;
import app.json.JsonArray;
import app.json.JsonObject;
import app.model.StationInfo;
import app.common.TextUtils2;

public final class WebradSource implements MetadataSource {

    public final RadioSession session;
    public final String radioId;
    public final int maxAgeMinutes;

    public String lastPlaylistJson;
    public StationInfo lastTrack;
    public long trackPlayedTime;

    public WebradSource(RadioSession session_, String radioId_, int maxAgeMinutes_) {
        session = session_;
        radioId = radioId_;
        maxAgeMinutes = maxAgeMinutes_;
    }

    public WebradSource(RadioSession session_, String radioId_) {
        this(session_, radioId_, 15);
    }

    @Override
    public StationInfo fetchCurrent() throws IOException {
        // Seconds, the unit from which the age checks below subtract track_played.
        long now = System.currentTimeMillis() / 1000;
        String url = "https://api.webrad.io/data/playlist/1/{radioId}?ts={ts}".replace("{ts}", String.valueOf(now)).replace("{radioId}", radioId);
        byte[] data = HttpClient.get(url);
        String jsonString = new String(data, "UTF-8");
        Log.d("INFO", jsonString);

        if (jsonString.equals(lastPlaylistJson)) {
            if (maxAgeMinutes != 0) {
                // E.g. 15 minutes is 900 seconds, so a track played 901 seconds ago is cleared and
                // null returned.
                if ((System.currentTimeMillis() / 1000 - trackPlayedTime) > (maxAgeMinutes * 60)) {
                    lastTrack = null;
                }
            }
            return lastTrack;
        }
        lastPlaylistJson = jsonString;
        // Cleared before parsing, so a body that yields no track keeps giving none, not the older
        // one.
        lastTrack = null;

        JsonArray result = new JsonObject(jsonString).getJsonArray("result");
        // Only the first playlist entry is read.
        JsonObject track = result.getJsonObject(0);
        Log.d("SONG", track.toString());

        trackPlayedTime = track.getLong("track_played");
        // a track played longer ago than maxAgeMinutes is considered stale
        if (maxAgeMinutes != 0) {
            if ((System.currentTimeMillis() / 1000 - trackPlayedTime) > (maxAgeMinutes*60)) {
                // lastTrack stays cleared, so the same body keeps returning null.
                return null;
            }
        }

        StationInfo rv = new StationInfo();
        rv.artist = track.getString("track_artist");
        rv.title = track.getString("track_title");
        rv.album = "";
        try {
            // A lookup failure is only logged; track_image fills in when no image was found.
            session.loadStoreLinks(rv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (TextUtils2.isEmpty(rv.imageUrl)) {
            rv.imageUrl = track.getString("track_image");
        }

        lastTrack = rv;
        return lastTrack;
    }

    @Override
    public void close() {
    }
}
