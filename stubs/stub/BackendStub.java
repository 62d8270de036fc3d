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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import xtvapps.radiox.android.NativeInterface;

import static stub.StubServer.encode;
import static stub.StubServer.json;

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

    /** The version offered by getSystemInfo; above the app's 10 it offers an update. */
    public static int version = Integer.getInteger("stub.version", 10);
    /** The package getPackage serves. */
    public static byte[] apk = buildPackage();

    /** token to user name, and each user's favorite codes in the order added */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    public static final Map<String, Set<String>> favorites = new HashMap<>();
    public static final List<Crash> crashes = new ArrayList<>();
    /** users whose login the backend refuses */
    public static final Set<String> refused = ConcurrentHashMap.newKeySet();

    public static void install() {
        StubServer.route("radio.example", BackendStub::handle);
    }

    static boolean handle(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        if (!path.startsWith(PREFIX)) return false;
        String user = tokens.get(query.getOrDefault("token", ""));
        switch (path.substring(PREFIX.length())) {
            case "getSystemInfo.php":
                json(exchange, new JSONObject().put("version", version).put("versionName", "1." + (version - 10)));
                return true;
            case "getPackage.php":
                // paced as over a real line, so the download shows its progress and can be cancelled
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, apk.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int at = 0; at < apk.length; at += 16384) {
                        out.write(apk, at, Math.min(16384, apk.length - at));
                        out.flush();
                        Thread.sleep(20);
                    }
                }
                return true;
            case "getAppInfo.php":
                json(exchange, appInfo(query.getOrDefault("locale", "en")));
                return true;
            case "login.php":
                json(exchange, login(new JSONObject(StubServer.body(exchange))));
                return true;
            case "loadFavorites.php":
                json(exchange, user == null ? error("invalid token")
                        : new JSONObject().put("list", new JSONArray(favorites(user))));
                return true;
            case "saveFavorites.php":
                json(exchange, saveFavorite(user, new JSONObject(StubServer.body(exchange))));
                return true;
            case "getChannels.php":
                json(exchange, channels(query.getOrDefault("type", ""), user));
                return true;
            case "getRadioIcon.php":
                return icon(exchange, query.getOrDefault("code", ""));
            case "getStoreLinks.php":
                json(exchange, storeLinks(query));
                return true;
            case "getCover.php":
                StubServer.reply(exchange, 200, "image/png",
                        StubServer.image(300, 300, query.getOrDefault("artist", "") + "/" + query.getOrDefault("album", ""), "png"));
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
        if (user.isEmpty() || !NativeInterface.buildUserHash(user, ts).equals(params.optString("login_hash")))
            return error("bad login hash");
        if (device.isEmpty() || !NativeInterface.buildUserHash(device, ts + 1).equals(params.optString("device_hash")))
            return error("bad device hash");
        if (refused.contains(user)) return error("account refused");
        JSONObject result = new JSONObject().put("iconsVersion", "1");
        if (!user.equals("anonymous")) {
            String token = UUID.randomUUID().toString();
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
    static Object channels(String type, String user) throws JSONException {
        List<Catalog.Station> list = new ArrayList<>();
        String kind = type.contains(":") ? type.substring(0, type.indexOf(':')) : type;
        String arg = type.substring(kind.length()).replaceFirst("^:", "");
        switch (kind) {
            case "favorites":
                if (user == null) return error("login required");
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
                return error("unknown type " + type);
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
        return channels;
    }

    /** A plain icon in the station's colour; every third station's is twice as wide as high. */
    static boolean icon(HttpExchange exchange, String code) throws IOException {
        Catalog.Station station = Catalog.station(code);
        if (station == null) return false;
        int height = 128;
        int width = station.id % 3 == 0 ? 2 * height : height;
        StubServer.reply(exchange, 200, "image/png", StubServer.image(width, height, code, "png"));
        return true;
    }

    static JSONObject storeLinks(Map<String, String> query) throws JSONException {
        String song = query.getOrDefault("song", "");
        String album = query.getOrDefault("album", "");
        String artist = query.getOrDefault("artist", "");
        JSONObject result = new JSONObject();
        if (song.isEmpty() && artist.isEmpty()) return result;
        String cover = "http://radio.example" + PREFIX + "getCover.php?artist=" + encode(artist) + "&album=" + encode(album);
        String link = "https://open.spotify.com/search/" + encode((artist + " " + song).trim()).replace("+", "%20");
        return result.put("spotify", new JSONObject().put("link", link).put("cover", cover));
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
                // The classes.dex entry holds 256 KiB of random bytes seeded by the version
                // instead of compiled code, so the same version always yields the same package
                // bytes, and nothing in it can run the way a real package's code would.
                new Random(version).nextBytes(body);
                zip.write(body);
            }
            return out.toByteArray();
        } catch (IOException x) {
            throw new IllegalStateException(x);
        }
    }

    static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }
}
