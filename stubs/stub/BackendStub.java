/*
 * Stand-in for the app's backend at radio.example/radiox/services/: version and package, tags,
 * login with the app's hashes, users' favorites, channel lists and icons from Catalog, store
 * links with their covers, and crash reports, which it keeps.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


public final class BackendStub {

    /** A crash report as the app sent it. */
    public static final class Crash {
        public final String deviceId, stackTrace;

        Crash(String deviceId, String stackTrace) {
            this.deviceId = deviceId;
            this.stackTrace = stackTrace;
        }
    }

    static final String PREFIX = "/radiox/services/";
    /** The salt the app's login hashes are made with. */
    static final String SALT = "tv-radio";

    /** The version offered by getSystemInfo; above the app's 10 it offers an update. */
    public static int version = Integer.getInteger("stub.version", 10);
    /** null gives "1.<version - 10>" */
    public static String versionName = System.getProperty("stub.versionName");
    public static String iconsVersion = "1";
    /** The package getPackage serves. */
    public static byte[] apk = buildPackage();

    /** token to user name, and each user's favorite codes in the order added */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    public static final Map<String, Set<String>> favorites = new HashMap<>();
    public static final List<Crash> crashes = new ArrayList<>();
    /** users whose login the backend refuses */
    public static final Set<String> refused = ConcurrentHashMap.newKeySet();

    public static void install() {
        tokens.clear();
        favorites.clear();
        crashes.clear();
        StubServer.route("radio.example", BackendStub::handle);
    }

    static boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        try {
            return serve(exchange, path, query);
        } catch (JSONException x) {
            throw new IOException(x);
        }
    }

    static boolean serve(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
        if (!path.startsWith(PREFIX)) return false;
        String service = path.substring(PREFIX.length());
        switch (service) {
            case "getSystemInfo.php":
                json(exchange, new JSONObject().put("version", version)
                        .put("versionName", versionName != null ? versionName : "1." + (version - 10)));
                return true;
            case "getPackage.php":
                StubServer.reply(exchange, 200, "application/vnd.android.package-archive", apk);
                return true;
            case "getAppInfo.php":
                json(exchange, appInfo(query.getOrDefault("locale", "en")));
                return true;
            case "login.php":
                json(exchange, login(new JSONObject(StubServer.body(exchange))));
                return true;
            case "loadFavorites.php": {
                String user = tokens.get(query.getOrDefault("token", ""));
                json(exchange, user == null ? error("invalid token")
                        : new JSONObject().put("list", new JSONArray(favorites(user))));
                return true;
            }
            case "saveFavorites.php":
                json(exchange, saveFavorite(tokens.get(query.getOrDefault("token", "")), new JSONObject(StubServer.body(exchange))));
                return true;
            case "getChannels.php":
                channels(exchange, query.getOrDefault("type", ""), tokens.get(query.getOrDefault("token", "")));
                return true;
            case "getRadioIcon.php":
                icon(exchange, query.getOrDefault("code", ""));
                return true;
            case "getStoreLinks.php":
                json(exchange, storeLinks(exchange, query));
                return true;
            case "getCover.php":
                StubServer.reply(exchange, 200, "image/png",
                        StubServer.image(300, 300, colour(query.getOrDefault("artist", "") + "/" + query.getOrDefault("album", "")), "png"));
                return true;
            case "reportCrash.php": {
                JSONObject report = new JSONObject(StubServer.body(exchange));
                String trace = report.optString("stacktrace");
                if (trace.isEmpty()) {
                    json(exchange, error("no stack trace"));
                } else {
                    crashes.add(new Crash(report.optString("device_id", null), trace));
                    json(exchange, new JSONObject().put("result", "ok"));
                }
                return true;
            }
            default:
                return false;
        }
    }

    static JSONObject appInfo(String locale) throws JSONException {
        JSONArray list = new JSONArray();
        for (Catalog.Tag tag : Catalog.tags) {
            list.put(new JSONObject()
                    .put("id", tag.id)
                    .put("name", locale.startsWith("es") ? tag.es : tag.en)
                    .put("main", tag.main ? 1 : 0));
        }
        return new JSONObject().put("tags", list);
    }

    /** Checks both hashes; a named user gets a token, anonymous none. */
    static JSONObject login(JSONObject params) throws JSONException {
        String user = params.optString("login_id");
        String device = params.optString("device_id");
        int ts;
        try {
            ts = Integer.parseInt(params.optString("ts"));
        } catch (NumberFormatException x) {
            return error("bad timestamp");
        }
        if (user.isEmpty() || !hash(user, ts).equals(params.optString("login_hash")))
            return error("bad login hash");
        if (device.isEmpty() || !hash(device, ts + 1).equals(params.optString("device_hash")))
            return error("bad device hash");
        if (refused.contains(user)) return error("account refused");
        JSONObject result = new JSONObject().put("iconsVersion", iconsVersion);
        if (!user.equals("anonymous")) {
            String token = md5(user + ":" + device + ":" + System.nanoTime());
            tokens.put(token, user);
            result.put("token", token);
        }
        return result;
    }

    /** A copy of the user's favorite codes. */
    static synchronized List<String> favorites(String user) {
        return new ArrayList<>(favorites.getOrDefault(user, new LinkedHashSet<>()));
    }

    static synchronized JSONObject saveFavorite(String user, JSONObject params) throws JSONException {
        if (user == null) return error("invalid token");
        String code = params.optString("code");
        if (Catalog.station(code) == null) return error("unknown station " + code);
        Set<String> codes = favorites.computeIfAbsent(user, u -> new LinkedHashSet<>());
        switch (params.optString("action")) {
            case "add":
                codes.add(code);
                break;
            case "remove":
                codes.remove(code);
                break;
            default:
                return error("unknown action");
        }
        return new JSONObject().put("result", "ok");
    }

    /** type is favorites, local:<country>, not_local:<country> or tag:<id>; Catalog's local stations are in cl. */
    static void channels(HttpExchange exchange, String type, String user) throws IOException, JSONException {
        List<Catalog.Station> list = new ArrayList<>();
        String kind = type.contains(":") ? type.substring(0, type.indexOf(':')) : type;
        String arg = type.substring(kind.length()).replaceFirst("^:", "");
        switch (kind) {
            case "favorites":
                if (user == null) {
                    json(exchange, error("login required"));
                    return;
                }
                for (String code : favorites(user)) list.add(Catalog.station(code));
                break;
            case "local":
            case "not_local":
                for (Catalog.Station s : Catalog.stations)
                    if ((s.local && arg.equals("cl")) == kind.equals("local")) list.add(s);
                break;
            case "tag":
                for (Catalog.Station s : Catalog.stations)
                    if (s.tags.contains(arg)) list.add(s);
                break;
            default:
                json(exchange, error("unknown type " + type));
                return;
        }
        JSONArray channels = new JSONArray();
        for (Catalog.Station s : list) {
            JSONArray streams = new JSONArray();
            for (String[] stream : s.streams) streams.put(new JSONObject().put("name", stream[0]).put("url", stream[1]));
            channels.put(new JSONObject()
                    .put("id", s.id)
                    .put("name", s.name)
                    .put("code", s.code)
                    .put("website", s.website)
                    .put("longName", s.longName)
                    .put("streams", streams));
        }
        StubServer.reply(exchange, 200, "application/json", channels.toString());
    }

    /** A plain icon in the station's colour; every third station's is twice as wide as high. */
    static void icon(HttpExchange exchange, String code) throws IOException {
        Catalog.Station station = Catalog.station(code);
        if (station == null) {
            StubServer.reply(exchange, 404, "text/plain", "no station " + code);
            return;
        }
        int height = 128;
        int width = station.id % 3 == 0 ? 2 * height : height;
        StubServer.reply(exchange, 200, "image/png", StubServer.image(width, height, colour(code), "png"));
    }

    static JSONObject storeLinks(HttpExchange exchange, Map<String, String> query) throws JSONException {
        String song = query.getOrDefault("song", "");
        String album = query.getOrDefault("album", "");
        String artist = query.getOrDefault("artist", "");
        JSONObject result = new JSONObject();
        if (song.isEmpty() && artist.isEmpty()) return result;
        String host = exchange.getRequestHeaders().getFirst("Host");
        String cover = "http://" + host + PREFIX + "getCover.php?artist=" + encode(artist) + "&album=" + encode(album);
        String link = "https://open.spotify.com/search/" + encode((artist + " " + song).trim()).replace("+", "%20");
        return result.put("spotify", new JSONObject().put("link", link).put("cover", cover));
    }

    static Color colour(String text) {
        return Color.getHSBColor((md5(text).hashCode() & 0xffff) / 65536f, 0.6f, 0.8f);
    }

    /** A small zip standing for the app's package, unsigned, so the app must refuse to install it. */
    static byte[] buildPackage() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"xtvapps.radiox.android\" android:versionCode=\"" + version + "\"/>")
                        .getBytes(StandardCharsets.UTF_8));
                ZipEntry dex = new ZipEntry("classes.dex");
                zip.putNextEntry(dex);
                byte[] body = new byte[256 * 1024];
                new Random(version).nextBytes(body);
                zip.write(body);
            }
            return out.toByteArray();
        } catch (IOException x) {
            throw new IllegalStateException(x);
        }
    }

    static String hash(String id, int ts) {
        return md5(id + ":" + ts + SALT);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception x) {
            throw new IllegalStateException(x);
        }
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }

    static void json(HttpExchange exchange, JSONObject body) throws IOException {
        StubServer.reply(exchange, 200, "application/json", body.toString());
    }
}
