// A stand-in for the outside now-playing services the app.nowplaying sources read (and their cover images).
package stub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.StubServer.encode;
import static stub.StubServer.json;
import static stub.StubServer.quote;


/**
 * Each now-playing host renders the station's current track from
 * Catalog in the format its source parses, and serves the covers it names (/covers/[WxH/]n.png,
 * rainwave's /album_art/sid_n_size.jpg; n is the track's index in Catalog.pool).
 * Every fourth slot (slot % 4 == 3) is a break: centova plays a station identification, webrad.io
 * reports a track older than 20 minutes, mediastre.am a generic "Música" block and openstream an
 * empty title.
 */
public final class NowPlayingStub {

    static final String HTML = "text/html; charset=utf-8";

    /** The services' own ids for the stations they serve, to the station codes. */
    static final Map<String, String> openstream = Map.of("6340", "elvis");
    static final Map<String, String> mon40 = Map.of("236478", "progrock");
    static final Map<String, String> centova = Map.of("pidtvfcc", "rockcristiano");
    static final Map<String, String> rainwave = Map.of("5", "rainwave", "1", "rainwave_games",
            "4", "rainwave_chiptune", "2", "rainwave_remix", "3", "rainwave_covers");
    static final Map<String, String> mediastream = Map.of("YOUR_MEDIASTREAM_CLIENT_ID", "play");
    static final Map<String, String> webrad = Map.of("beethoven", "beethoven",
            "el-conquistador", "elconquistador", "festival-valparaiso", "festival",
            "portales-santiago", "portales", "ritoque-valparaiso", "ritoque", "vina", "vinafm",
            "ucv", "ucv", "universidad-chile", "uchile");

    static final String[] dayParts = {"Madrugada", "Mañana", "Tarde", "Noche"};

    public static void install() {
        StubServer.route("player.kohina.com", (ex, path, query) -> {
            if (!path.equals("/stats.json")) return false;
            // history runs oldest first; the source reads the last entry's "artist - title - album"
            StringBuilder history = new StringBuilder();
            for (int delta = -4; delta <= 0; delta++) {
                Catalog.Track t = Catalog.track("kohina", delta);
                if (history.length() > 0) history.append(',');
                history.append('[').append(seconds(Catalog.start(delta))).append(',')
                        .append(quote(t.artist + " - " + t.title + " - " + t.album)).append(']');
            }
            json(ex, "{\"history\":[" + history + "]}");
            return true;
        });
        StubServer.route("www.modules.pl", (ex, path, query) -> {
            if (!path.equals("/current_main.php")) return false;
            Catalog.Track t = Catalog.current("modfm");
            StubServer.reply(ex, 200, HTML, "<div class=\"now\">\n<span class=\"now-label\">Now playing:</span> "
                    + "<a class=\"now-link\"  href=\"https://www.modules.pl/artist/" + slug(t.artist) + "\">"
                    + t.artist + " - " + t.title + "</a>\n</div>\n");
            return true;
        });
        StubServer.route("infiny.live", (ex, path, query) -> {
            Matcher m = Pattern.compile("/uploads/radios/([^/]+)/json/now\\.json").matcher(path);
            if (!m.matches() || Catalog.station(m.group(1)) == null) return false;
            Catalog.Track t = Catalog.current(m.group(1));
            json(ex, "{\"name\":" + quote(t.title) + ",\"artist\":{\"name\":" + quote(t.artist) + "},\"images\":{\"medium\":"
                    + quote(cover("infiny.live", t)) + "}}");
            return true;
        });
        // the other paths of this host are the streams, served by another stand-in
        StubServer.route("listen.openstream.co", (ex, path, query) -> {
            Matcher m = Pattern.compile("/([^/]+)/metadata").matcher(path);
            if (!m.matches() || !openstream.containsKey(m.group(1))) return false;
            Catalog.Track t = Catalog.current(openstream.get(m.group(1)));
            boolean pause = isBreak();
            json(ex, "{\"artist\":" + quote(pause ? "" : t.artist) + ",\"title\":" + quote(pause ? "" : t.title) + "}");
            return true;
        });
        StubServer.route("widgets.autopo.st", (ex, path, query) -> {
            if (!path.equals("/widgets/public/mon40/nowplaying.php")) return false;
            Map<String, String> form = StubServer.parse(StubServer.body(ex));
            String code = mon40.get(form.get("id"));
            if (code == null || !"radio_player_update_stream_title".equals(form.get("action"))) return false;
            Catalog.Track t = Catalog.current(code);
            StubServer.reply(ex, 200, HTML, "<table><tr>\n<td width=\"110\"><img src=\""
                    + cover("widgets.autopo.st", t) + "\" height=\"100\" width=\"100\"></td>\n"
                    + "<td><font face=\"Ubuntu\" size=\"3\">" + t.artist + " - " + t.title + " [Album:" + t.album + "]<br>"
                    + "<small>" + Catalog.station(code).name + "</small></font></td>\n</tr></table>\n");
            return true;
        });
        StubServer.route("extasy.es", (ex, path, query) -> {
            if (!path.equals("/current_treck.php")) return false;
            Map<String, String> form = StubServer.parse(StubServer.body(ex));
            if (!"curent_trek".equals(form.get("type"))) return false;
            Catalog.Track t = Catalog.current("extasy");
            json(ex, "{\"artist\":" + quote(t.artist) + ",\"song\":" + quote(t.title) + ",\"image\":" + quote(cover("extasy.es", t)) + "}");
            return true;
        });
        StubServer.route("radio.ondacorta.cl", (ex, path, query) -> {
            Matcher m = Pattern.compile("/api/live/nowplaying/([^/]+)").matcher(path);
            if (!m.matches() || Catalog.station(m.group(1)) == null) return false;
            String code = m.group(1);
            Catalog.Track t = Catalog.current(code);
            json(ex, "{\"now_playing\":{\"playlist\":" + quote(dayPart()) + ",\"song\":{\"artist\":" + quote(t.artist) + ",\"title\":" + quote(t.title)
                    + ",\"album\":" + quote(t.album) + ",\"art\":" + quote(cover("radio.ondacorta.cl", t)) + "}}}");
            return true;
        });
        StubServer.route("www.smoothjazz.com", (ex, path, query) -> {
            if (!path.equals("/sites/default/files/now_playing/sjnp.txt")) return false;
            Catalog.Track t = Catalog.current("smoothjazz");
            String search = encode(t.artist + " " + t.title);
            StubServer.reply(ex, 200, "text/plain; charset=utf-8", "<div class=\"now-playing\">\n"
                    + "  <img class=\"image-style-album2x\" src=\"/covers/" + Catalog.pool.indexOf(t) + ".png\" width=\"400\" height=\"400\" />\n"
                    + "  <span class=\"artist-name\">" + html(t.artist) + "</span>\n"
                    + "  <span class=\"song-title\">" + html(t.title) + "</span>\n"
                    + "  <span class=\"album-title\">" + html(t.album) + "</span>\n"
                    + "  <a class=\"shop-logo\" href=\"https://www.amazon.com/s?k=" + search + "\" alt=\"Amazon\">Amazon</a>\n"
                    + "  <a class=\"shop-logo\" href=\"https://music.apple.com/search?term=" + search + "\" alt=\"Apple\">Apple</a>\n"
                    + "  <a class=\"visible_shop-logo\" href=\"" + artistSite(t) + "\" alt=\"Artist URL\">Artist</a>\n"
                    + "</div>\n");
            return true;
        });
        StubServer.route("centova.wlservices.org", (ex, path, query) -> {
            if (!path.equals("/external/rpc.php") || !"streaminfo.get".equals(query.get("m"))) return false;
            String code = centova.get(query.get("rid"));
            if (code == null || !query.get("rid").equals(query.get("username"))) return false;
            Catalog.Track t = Catalog.current(code);
            int n = Catalog.pool.indexOf(t);
            String track;
            if (isBreak()) {
                track = "{\"artist\":" + quote(Catalog.station(code).name) + ",\"title\":\"Station ID\",\"album\":\"\","
                        + "\"imageurl\":\"https://centova.wlservices.org:2199/covers/nocover.png\","
                        + "\"playlist\":{\"id\":2,\"title\":\"Station identification\"}}";
            } else {
                String buy = new String[]{"https://music.apple.com/search?term=" + encode(t.artist + " " + t.title),
                        "https://open.spotify.com/search/" + encode(t.artist + " " + t.title),
                        "https://www.last.fm/music/" + encode(t.artist) + "/_/" + encode(t.title), artistSite(t)}[n % 4];
                String image = n % 4 == 3 ? "https://centova.wlservices.org:2199/covers/nocover.png"
                        : "https://centova.wlservices.org:2199/covers/100x100/" + n + ".png";
                track = "{\"artist\":" + quote(t.artist) + ",\"title\":" + quote(t.title) + ",\"album\":" + quote(t.album)
                        + ",\"imageurl\":" + quote(image) + ",\"buyurl\":" + quote(buy)
                        + ",\"playlist\":{\"id\":1,\"title\":\"General rotation\"}}";
            }
            json(ex, "{\"type\":\"result\",\"data\":[{\"track\":" + track + "}]}");
            return true;
        });
        StubServer.route("rainwave.cc", (ex, path, query) -> {
            if (!path.equals("/api4/bootstrap") || !rainwave.containsKey(query.get("sid"))) return false;
            String sid = query.get("sid");
            Catalog.Track t = Catalog.current(rainwave.get(sid));
            json(ex, "{\"sched_current\":{\"songs\":[{\"title\":" + quote(t.title) + ",\"artists\":[{\"name\":" + quote(t.artist) + "}]"
                    + ",\"albums\":[{\"name\":" + quote(t.album) + ",\"art\":" + quote("album_art/" + sid + "_" + Catalog.pool.indexOf(t)) + "}]}]}}");
            return true;
        });
        StubServer.route("next.platform.mediastre.am", (ex, path, query) -> {
            if (!path.equals("/graphql")) return false;
            String code = mediastream.get(ex.getRequestHeaders().getFirst("x-client-id"));
            if (code == null) {
                json(ex, "{\"errors\":[{\"message\":\"Unauthorized client\"}],\"data\":null}");
                return true;
            }
            Catalog.Track t = Catalog.current(code);
            String schedule = isBreak()
                    ? "\"name\":\"Música\",\"description\":\"\",\"customJson\":null"
                    : "\"name\":" + quote(t.title) + ",\"description\":" + quote(t.artist)
                    + ",\"customJson\":{\"schedule-image\":" + quote(cover("next.platform.mediastre.am", t)) + "}";
            json(ex, "{\"data\":{\"getLives\":[{\"logo\":null,\"name\":" + quote(Catalog.station(code).name)
                    + ",\"schedules\":[{" + schedule + ",\"date_start\":" + quote(iso(Catalog.start(0))) + ",\"date_end\":" + quote(iso(Catalog.start(1)))
                    + ",\"__typename\":\"Schedule\"}],\"__typename\":\"Live\"}]}}");
            return true;
        });
        StubServer.route("api.webrad.io", (ex, path, query) -> {
            Matcher m = Pattern.compile("/data/playlist/1/([^/]+)").matcher(path);
            if (!m.matches() || !webrad.containsKey(m.group(1))) return false;
            String code = webrad.get(m.group(1));
            // newest first; at a break the feed lags 25 minutes behind
            int lag = isBreak() ? (int) (25 * 60000 / Catalog.trackMillis) : 0;
            StringBuilder result = new StringBuilder();
            for (int delta = -lag; delta > -lag - 3; delta--) {
                Catalog.Track t = Catalog.track(code, delta);
                if (result.length() > 0) result.append(',');
                result.append("{\"track_played\":").append(seconds(Catalog.start(delta))).append(",\"track_artist\":").append(quote(t.artist))
                        .append(",\"track_title\":").append(quote(t.title)).append(",\"track_image\":").append(quote(cover("api.webrad.io", t))).append('}');
            }
            json(ex, "{\"result\":[" + result + "]}");
            return true;
        });
        StubServer.route("infiny.stream", (ex, path, query) -> {
            Matcher m = Pattern.compile("/player/api/programs/\\d+/([^/]+)").matcher(path);
            if (!m.matches() || Catalog.station(m.group(1)) == null) return false;
            // JSONP: the programs around now, one per track slot
            StringBuilder items = new StringBuilder();
            for (int delta = -6; delta <= 6; delta++) {
                Catalog.Track t = Catalog.track(m.group(1), delta);
                if (items.length() > 0) items.append(',');
                items.append("{\"estart\":").append(seconds(Catalog.start(delta))).append(",\"eend\":").append(seconds(Catalog.start(delta + 1)))
                        .append(",\"programName\":").append(quote(t.title)).append(",\"description\":").append(quote("Con " + t.artist))
                        .append(",\"img_portada\":").append(quote("//infiny.stream/covers/" + Catalog.pool.indexOf(t) + ".png")).append('}');
            }
            StubServer.reply(ex, 200, "application/javascript; charset=utf-8", "programsDay({\"items\":[" + items + "]})");
            return true;
        });
        for (String host : new String[]{"infiny.live", "widgets.autopo.st", "extasy.es", "radio.ondacorta.cl", "www.smoothjazz.com",
                "centova.wlservices.org", "rainwave.cc", "next.platform.mediastre.am", "api.webrad.io", "infiny.stream"}) {
            StubServer.route(host, StubServer::covers);
        }
    }

    static boolean isBreak() {
        // Breaks fall on every fourth slot of the one shared clock. Every station on every service
        // here is at a break at the same moment, whereas live stations air their breaks on their
        // own schedules.
        return Catalog.start(0) / Catalog.trackMillis % 4 == 3;
    }

    static long seconds(long millis) {
        return millis / 1000;
    }

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The playlist block of the hour, by Chile's clock. */
    static String dayPart() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/Santiago"));
        c.setTimeInMillis(Catalog.now());
        return dayParts[c.get(Calendar.HOUR_OF_DAY) / 6];
    }

    static String cover(String host, Catalog.Track t) {
        return "https://" + host + "/covers/" + Catalog.pool.indexOf(t) + ".png";
    }

    static String artistSite(Catalog.Track t) {
        return "http://radio.example/artists/" + slug(t.artist);
    }

    static String slug(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
