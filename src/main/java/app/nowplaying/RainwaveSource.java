/*
 * Fetches the current item for channelId in one of two ways chosen by mode. Mode 0 posts a GraphQL
 * query with channelId as the client id and reports the first schedule of the first live entry;
 * any other mode reads Rainwave's bootstrap data for station channelId and reports the first song
 * of the current schedule. Both cache by raw body: an unchanged body returns lastResult, and a new
 * one clears it first, so a body that yields no item keeps returning null.
 */
package app.nowplaying;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import app.util.HttpClient;
import app.json.JsonArray;
import app.json.JsonObject;
import app.model.StationInfo;
import app.common.TextUtils2;

public final class RainwaveSource implements MetadataSource {

    public final int mode;
    public final String channelId;

    public String lastResponse;
    public StationInfo lastResult;

    public RainwaveSource(String channelId, int mode) {
        this.mode = mode;
        this.channelId = channelId;
    }

    @Override
    public StationInfo fetchCurrent() throws IOException {
        String response;
        switch (mode) {
            case 0: {
                HashMap<String, String> params = new HashMap<>();
                // Passed as HttpClient.post's second argument; the channel id travels as
                // x-client-id.
                params.put("authority", "next.platform.mediastre.am");
                params.put("content-type", "application/json");
                params.put("x-client-id", channelId);

                JsonObject fieldFilter = new JsonObject();
                // put takes the value first and the key second, as put(filter, "variables") shows,
                // so the variables come out as {"filter": {"field": "type", "value": "AUDIO"}}.
                fieldFilter.put("type", "field");
                fieldFilter.put("AUDIO", "value");

                JsonObject filter = new JsonObject();
                filter.put(fieldFilter, "filter");

                JsonObject body = new JsonObject();
                body.put("getLivesForRadioPlayer", "operationName");
                body.put(filter, "variables");
                // The query asks for each live's logo and name plus only its schedules filtered to
                // the current one.
                body.put("query getLivesForRadioPlayer {getLives {logo name schedules(filters: [{field: \"current\"}]) {name description date_start date_end customJson __typename} __typename}}", "query");

                response = new String(HttpClient.post("https://next.platform.mediastre.am/graphql", params, null, body.toString()), "UTF-8");
                Log.d("INFO", response);
                if (response.equals(lastResponse)) {
                    return lastResult;
                }
                lastResponse = response;
                lastResult = null;

                JsonObject data;
                // A missing or non-object data member ends the parse with null.
                Object dataObj = new JsonObject(response).opt("data");
                if (dataObj instanceof JsonObject) {
                    data = (JsonObject) dataObj;
                } else {
                    data = null;
                }
                if (data == null) {
                    return lastResult;
                }

                JsonArray lives = data.optJsonArray("getLives");
                if (lives == null || lives.length() == 0) {
                    return lastResult;
                }

                // Only the first live entry and its first schedule are read; empty arrays give
                // null.
                JsonArray schedules = lives.getJsonObject(0).optJsonArray("schedules");
                if (schedules == null || schedules.length() == 0) {
                    return lastResult;
                }

                JsonObject schedule = schedules.getJsonObject(0);

                StationInfo rv = new StationInfo();
                rv.title = schedule.getString("name");
                rv.artist = schedule.getString("description");
                rv.album = "";
                // a generic music block without description carries no useful info
                if ("Música".equals(rv.title) && TextUtils2.isEmpty(rv.artist)) {
                    return lastResult;
                }

                JsonObject js = null;
                Object json = schedule.opt("customJson");
                if (json instanceof JsonObject) {
                    js = (JsonObject) json;
                }
                if (js != null) {
                    // The cover comes from customJson's schedule-image, when customJson is an
                    // object.
                    rv.imageUrl = js.optString("schedule-image");
                }

                lastResult = rv;
                return lastResult;
            }
            default: {
                response = new String(HttpClient.get("https://rainwave.cc/api4/bootstrap?sid={id}".replace("{id}", channelId)), "UTF-8");
                Log.d("INFO", response);
                if (response.equals(lastResponse)) {
                    return lastResult;
                }
                lastResponse = response;
                lastResult = null;

                // Skips anything before the first '{'; a body without one makes substring throw,
                // after lastResponse already holds it.
                response = response.substring(response.indexOf("{"));

                StationInfo rv = null;

                JsonObject js = null;
                Object obj = new JsonObject(response).opt("sched_current");
                if (obj instanceof JsonObject) {
                    js = (JsonObject) obj;
                }
                if (js != null) {
                    JsonArray songs = js.optJsonArray("songs");
                    if (songs != null && songs.length() >= 1) {
                        JsonObject song = songs.getJsonObject(0);
                        String title = song.getString("title");
                        JsonArray artists = song.getJsonArray("artists");
                        String artistName = "";
                        // Artist names are joined with ", ": ["A", "B"] gives "A, B", and an empty
                        // list gives "".
                        for (int i = 0; i < artists.length(); i++) {
                            JsonObject artist = artists.getJsonObject(i);
                            if (!artistName.isEmpty()) artistName = artistName + ", ";
                            artistName += artist.getString("name");
                        }

                        String albumName = "";

                        String artwork = "";
                        JsonArray albums = song.getJsonArray("albums");
                        if (albums.length() > 0) {
                            JsonObject album = albums.getJsonObject(0);
                            albumName = album.getString("name");
                            artwork = "https://rainwave.cc/{artwork}_320.jpg".replace("{artwork}", album.getString("art"));
                        }

                        rv = new StationInfo();
                        rv.title = title;
                        rv.artist = artistName;
                        rv.album = albumName;
                        rv.imageUrl = artwork;
                        lastResult = rv;
                    }
                }
                // Null when sched_current or its songs are missing.
                return lastResult;
            }
        }
    }

    @Override
    public void close() {
    }
}
