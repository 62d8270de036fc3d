// A stand-in for the outside now-playing services the app.nowplaying sources read (and their cover images).
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Each now-playing host renders the station's current track from
 * Catalog in the format its source parses, and serves the covers it names (/covers/[WxH/]n.png,
 * rainwave's /album_art/sid_n_size.jpg; n is the track's index in Catalog.pool).
 * Every fourth slot (slot % 4 == 3) is a break: centova plays a station identification, webrad.io
 * reports a track older than 20 minutes, mediastre.am a generic "Música" block and openstream an
 * empty title.
 */
public final class NowPlayingStub {

    static final String JSON = "application/json; charset=utf-8";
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

    static final Pattern COVER = Pattern.compile("/covers/(?:(\\d+)x\\d+/)?(\\d+)\\.png");
    static final Pattern ALBUM_ART = Pattern.compile("/album_art/\\d+_(\\d+)_(\\d+)\\.jpg");

    public static void install() {
        StubServer.route("player.kohina.com", (ex, path, query) -> {
            if (!path.equals("/stats.json")) return false;
            // history runs oldest first; the source reads the last entry's "artist - title - album"
            StringBuilder history = new StringBuilder();
            for (int delta = -4; delta <= 0; delta++) {
                Catalog.Track t = Catalog.track("kohina", delta);
                if (history.length() > 0) history.append(',');
                history.append('[').append(seconds(start(delta))).append(',')
                        .append(q(t.artist + " - " + t.title + " - " + t.album)).append(']');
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
            json(ex, "{\"name\":" + q(t.title) + ",\"artist\":{\"name\":" + q(t.artist) + "},\"images\":{\"medium\":"
                    + q(cover("infiny.live", t)) + "}}");
            return true;
        });
        // the other paths of this host are the streams, served by another stand-in
        StubServer.route("listen.openstream.co", (ex, path, query) -> {
            Matcher m = Pattern.compile("/([^/]+)/metadata").matcher(path);
            if (!m.matches() || !openstream.containsKey(m.group(1))) return false;
            Catalog.Track t = Catalog.current(openstream.get(m.group(1)));
            boolean pause = isBreak();
            json(ex, "{\"artist\":" + q(pause ? "" : t.artist) + ",\"title\":" + q(pause ? "" : t.title) + "}");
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
            json(ex, "{\"artist\":" + q(t.artist) + ",\"song\":" + q(t.title) + ",\"image\":" + q(cover("extasy.es", t)) + "}");
            return true;
        });
        StubServer.route("radio.ondacorta.cl", (ex, path, query) -> {
            Matcher m = Pattern.compile("/api/live/nowplaying/([^/]+)").matcher(path);
            if (!m.matches() || Catalog.station(m.group(1)) == null) return false;
            String code = m.group(1);
            Catalog.Track t = Catalog.current(code);
            json(ex, "{\"now_playing\":{\"playlist\":" + q(dayPart()) + ",\"song\":{\"artist\":" + q(t.artist) + ",\"title\":" + q(t.title)
                    + ",\"album\":" + q(t.album) + ",\"art\":" + q(cover("radio.ondacorta.cl", t)) + "}}}");
            return true;
        });
        StubServer.route("www.smoothjazz.com", (ex, path, query) -> {
            if (!path.equals("/sites/default/files/now_playing/sjnp.txt")) return false;
            Catalog.Track t = Catalog.current("smoothjazz");
            String search = enc(t.artist + " " + t.title);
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
                track = "{\"artist\":" + q(Catalog.station(code).name) + ",\"title\":\"Station ID\",\"album\":\"\","
                        + "\"imageurl\":\"https://centova.wlservices.org:2199/covers/nocover.png\","
                        + "\"playlist\":{\"id\":2,\"title\":\"Station identification\"}}";
            } else {
                String buy = new String[]{"https://music.apple.com/search?term=" + enc(t.artist + " " + t.title),
                        "https://open.spotify.com/search/" + enc(t.artist + " " + t.title),
                        "https://www.last.fm/music/" + enc(t.artist) + "/_/" + enc(t.title), artistSite(t)}[n % 4];
                String image = n % 4 == 3 ? "https://centova.wlservices.org:2199/covers/nocover.png"
                        : "https://centova.wlservices.org:2199/covers/100x100/" + n + ".png";
                track = "{\"artist\":" + q(t.artist) + ",\"title\":" + q(t.title) + ",\"album\":" + q(t.album)
                        + ",\"imageurl\":" + q(image) + ",\"buyurl\":" + q(buy)
                        + ",\"playlist\":{\"id\":1,\"title\":\"General rotation\"}}";
            }
            json(ex, "{\"type\":\"result\",\"data\":[{\"track\":" + track + "}]}");
            return true;
        });
        StubServer.route("rainwave.cc", (ex, path, query) -> {
            if (!path.equals("/api4/bootstrap") || !rainwave.containsKey(query.get("sid"))) return false;
            String sid = query.get("sid");
            Catalog.Track t = Catalog.current(rainwave.get(sid));
            json(ex, "{\"sched_current\":{\"songs\":[{\"title\":" + q(t.title) + ",\"artists\":[{\"name\":" + q(t.artist) + "}]"
                    + ",\"albums\":[{\"name\":" + q(t.album) + ",\"art\":" + q("album_art/" + sid + "_" + Catalog.pool.indexOf(t)) + "}]}]}}");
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
                    : "\"name\":" + q(t.title) + ",\"description\":" + q(t.artist)
                    + ",\"customJson\":{\"schedule-image\":" + q(cover("next.platform.mediastre.am", t)) + "}";
            json(ex, "{\"data\":{\"getLives\":[{\"logo\":null,\"name\":" + q(Catalog.station(code).name)
                    + ",\"schedules\":[{" + schedule + ",\"date_start\":" + q(iso(start(0))) + ",\"date_end\":" + q(iso(start(1)))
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
                result.append("{\"track_played\":").append(seconds(start(delta))).append(",\"track_artist\":").append(q(t.artist))
                        .append(",\"track_title\":").append(q(t.title)).append(",\"track_image\":").append(q(cover("api.webrad.io", t))).append('}');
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
                items.append("{\"estart\":").append(seconds(start(delta))).append(",\"eend\":").append(seconds(start(delta + 1)))
                        .append(",\"programName\":").append(q(t.title)).append(",\"description\":").append(q("Con " + t.artist))
                        .append(",\"img_portada\":").append(q("//infiny.stream/covers/" + Catalog.pool.indexOf(t) + ".png")).append('}');
            }
            StubServer.reply(ex, 200, "application/javascript; charset=utf-8", "programsDay({\"items\":[" + items + "]})");
            return true;
        });
        for (String host : new String[]{"infiny.live", "widgets.autopo.st", "extasy.es", "radio.ondacorta.cl", "www.smoothjazz.com",
                "centova.wlservices.org", "rainwave.cc", "next.platform.mediastre.am", "api.webrad.io", "infiny.stream"}) {
            StubServer.route(host, NowPlayingStub::image);
        }
    }

    /** Serves a cover: a plain square in the track's colour with a disc on it. */
    static boolean image(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        Matcher cover = COVER.matcher(path);
        Matcher art = ALBUM_ART.matcher(path);
        String format;
        int n, size;
        if (cover.matches()) {
            format = "png";
            n = Integer.parseInt(cover.group(2));
            size = cover.group(1) == null ? 300 : Integer.parseInt(cover.group(1));
        } else if (art.matches()) {
            format = "jpg";
            n = Integer.parseInt(art.group(1));
            size = Integer.parseInt(art.group(2));
        } else {
            return false;
        }
        if (n >= Catalog.pool.size() || size < 1 || size > 1000) return false;
        byte[] image = StubServer.image(size, size, Color.getHSBColor(n / (float) Catalog.pool.size(), 0.6f, 0.8f), format);
        StubServer.reply(ex, 200, format.equals("png") ? "image/png" : "image/jpeg", image);
        return true;
    }

    static boolean isBreak() {
        return Catalog.trackStart() / Catalog.trackMillis % 4 == 3;
    }

    /** Start of the track `delta` places from the current one, in epoch milliseconds. */
    static long start(int delta) {
        return Catalog.trackStart() + delta * Catalog.trackMillis;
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

    static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String q(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static void json(HttpExchange ex, String body) throws IOException {
        StubServer.reply(ex, 200, JSON, body);
    }
}
