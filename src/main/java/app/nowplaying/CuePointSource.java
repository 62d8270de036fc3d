/*
 * Reports track cue points from an event stream tied to the mount, server and session id that
 * StreamTheWorldResolver currently holds. The first call once all three exist starts an
 * EventStreamThread, whose StreamEventTask stores each event text in pendingEvent, and returns
 * null. Later calls parse pendingEvent only when it differs from lastEvent and otherwise repeat
 * lastTrack. close stops the thread and drops it, so the next call opens a new stream.
 */
package app.nowplaying;

import android.util.Log;

import app.radio.EventStreamThread;
import app.radio.RadioSession;
import app.resolver.providers.StreamTheWorldResolver;
import app.json.JsonObject;
import app.model.StationInfo;
import app.common.TextUtils2;

public final class CuePointSource implements MetadataSource {

    /**
     * Means the stream is already open; any other state makes fetchCurrent return null.
     */
    public static final int STATE_IDLE = 0;

    public final RadioSession session;

    public String lastEvent;
    public EventStreamThread streamClient;

    public StationInfo lastTrack;

    public String pendingEvent;

    public CuePointSource(RadioSession session_) {
        session = session_;
    }

    @Override
    public StationInfo fetchCurrent() {
        int state;
        if (streamClient != null) {
            state = STATE_IDLE;
        } else { // not started yet
            String url = null;
            if (StreamTheWorldResolver.selectedMount != null
                    && StreamTheWorldResolver.currentServer != null
                    && StreamTheWorldResolver.sessionId != null) {
                url = (new StringBuffer()).append(StreamTheWorldResolver.currentServer.baseUrl()).append("/").append(StreamTheWorldResolver.selectedMount.mountName).append("_SBM").append("?sbmid=").append(StreamTheWorldResolver.sessionId).toString();
            }
            if (url != null) {
                Log.d("CuePointSource", "open event stream at " + url);
                // Clears leftovers from a previous stream so they aren't reported for the new one.
                pendingEvent = null;
                lastTrack = null;
                streamClient = new EventStreamThread(url, new StreamEventTask(this));
                streamClient.start();
            }
            state = 1;
        }
        if (state != STATE_IDLE) {
            return null;
        }

        // lastEvent is set before the type checks, so a non-track event is handled once and, with
        // lastTrack cleared, later calls return null until the next track arrives.
        if (pendingEvent != null && !pendingEvent.equals(lastEvent)) {
            lastEvent = pendingEvent;
            lastTrack = null;

            JsonObject event = new JsonObject(pendingEvent);
            if (!"onCuePoint".equals(event.optString("type"))) {
                return null;
            }
            if (!"track".equals(event.optString("name"))) {
                return null;
            }
            JsonObject params = event.getJsonObject("parameters");
            StationInfo info = new StationInfo();
            info.title = params.getString("cue_title");
            info.album = params.getString("track_album_name");
            info.artist = params.getString("track_artist_name");

            // Tracks without an album name are dropped, leaving lastTrack null.
            if (TextUtils2.isEmpty(info.album)) {
                return null;
            }

            // A lookup failure is only logged; the event's cover URL fills in when no image was
            // found.
            try {
                session.loadStoreLinks(info);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (TextUtils2.isEmpty(info.imageUrl)) {
                info.imageUrl = params.optString("track_cover_url");
            }
            lastTrack = info;
            return info;
        }

        return lastTrack;
    }

    @Override
    public void close() {
        if (streamClient != null) {
            // Asks the thread to stop; nulling streamClient makes the next fetchCurrent open a
            // fresh stream.
            streamClient.running = false;
        }
        streamClient = null;
    }
}
