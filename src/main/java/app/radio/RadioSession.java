/*
 * Holds the client state for the radio backend (base URL, token, username, device id, icons
 * version and the favorites set) and builds its service requests. The constructor chooses the base
 * URL and records whether any of the app's signing certificates equals a fixed value. token stays
 * null until login succeeds for a named user, and until then withToken fills "{token}" with an
 * empty string. Failures from the HTTP and JSON calls leave through rethrow unchecked, even where
 * IOException is declared.
 */
package app.radio;

import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import app.core.DeviceInfo;
import app.common.TextUtils2;
import app.json.JsonArray;
import app.json.JsonObject;
import app.net.JsonCallback;
import app.model.Station;
import app.model.StationInfo;
import app.model.Tag;
import app.util.HttpClient;
import app.util.StringUtils;

import xtvapps.radiox.android.NativeInterface;

public final class RadioSession {

    public final RadioActivity context;
    public String baseUrl;
    public HashSet<String> favorites;
    public ArrayList<Tag> tags;
    public String token;
    public String username;
    public boolean validSignature;
    public String deviceId;
    public String iconsVersion;

    /**
     * Returns early once a spotify link is stored, so the store service is asked again only while
     * no link is present.
     */
    public final void loadStoreLinks(StationInfo stationInfo) throws IOException {
        try {
            if (stationInfo.storeLinks.containsKey("spotify")) {
                return;
            }

            // The replace calls apply to the path literal before baseUrl is prepended, so baseUrl
            // is never searched for placeholders; the same holds for the other URL builders here.
            byte[] bytes = HttpClient.get(this.baseUrl + "services/getStoreLinks.php?song={song}&album={album}&artist={artist}"
                    .replace("{song}", URLEncoder.encode(stationInfo.title, "UTF-8"))
                    .replace("{album}", URLEncoder.encode(stationInfo.album, "UTF-8"))
                    .replace("{artist}", URLEncoder.encode(stationInfo.artist, "UTF-8")));
            String data = new String(bytes).trim();
            JsonObject result = new JsonObject(data);

            if (result.has("spotify")) {
                JsonObject spotifyInfo = result.getJsonObject("spotify");
                String spotifyLink = spotifyInfo.getString("link");
                stationInfo.storeLinks.put("spotify", spotifyLink);

                // The cover is taken only when the station has no image URL yet.
                if (TextUtils2.isEmpty(stationInfo.imageUrl))
                    stationInfo.imageUrl = spotifyInfo.getString("cover");
            }
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    public final void login() throws IOException {
        try {
            // An empty username logs in as "anonymous", gets no token and skips loading favorites.
            final boolean anonymous = TextUtils2.isEmpty(username);
            String loginId = (anonymous) ? "anonymous" : username;

            // ts runs from 0 to 9999; for example, a clock reading ending in 12345 ms gives ts
            // 2345, so the login hash uses 2345 and the device hash uses 2346.
            int ts = (int) (System.currentTimeMillis() % 10000);
            JsonObject params = new JsonObject();
            params.put(loginId, "login_id");
            params.put(NativeInterface.buildUserHash(loginId, ts), "login_hash");
            params.put(this.deviceId, "device_id");
            params.put(NativeInterface.buildUserHash(this.deviceId, ts + 1), "device_hash");
            params.put(DeviceInfo.getDeviceName(), "device_name");
            params.put("android", "device_type");
            params.put(buildDeviceInfo(), "device_info");
            params.put(String.valueOf(ts), "ts");

            new JsonCallback() {

                @Override
                public void onResponse(JsonObject result) {
                    try {
                        // An "error" field in the login reply becomes an exception; otherwise
                        // iconsVersion is set, and token is set only for a named user.
                        if (result.has("error")) {
                            throw new Exception(result.getString("error"));
                        }

                        iconsVersion = result.optString("iconsVersion");
                        token = (anonymous ? null : result.getString("token"));
                    } catch (Throwable x) {
                        throw rethrow(x);
                    }
                }

            }.post(baseUrl + "services/login.php", params);

            if (!anonymous) {
                byte[] bytes = HttpClient.get(withToken(baseUrl + "services/loadFavorites.php?token={token}"));
                String data = new String(bytes).trim();
                JsonObject json = new JsonObject(data);

                // The server's list replaces the local set rather than being merged into it;
                // duplicate codes collapse into one entry.
                this.favorites.clear();

                JsonArray list = json.getJsonArray("list");
                for (int i = 0; i < list.length(); i++) {
                    this.favorites.add(list.getString(i));
                }
            }

        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    public final String buildDeviceInfo() {
        // Gives "SDK " plus the SDK level and "|tv", for example "SDK 30|tv" on API level 30.
        StringBuilder result = StringUtils.newBuilder("SDK ");
        result.append(Build.VERSION.SDK_INT).append("|");
        context.initLayout();
        result.append("tv");
        return result.toString();
    }

    public final String getRadioIconUrl(Station stationInfo) {
        // iconsVersion comes from the login reply.
        return this.baseUrl + "services/getRadioIcon.php?code={code}&v={version}"
                .replace("{code}", stationInfo.code)
                .replace("{version}", this.iconsVersion);
    }

    public final void saveFavorite(String code, int action) throws IOException {
        try {
            JsonObject params = new JsonObject();
            params.put(code, "code");
            // The numeric action is turned into a name by StringUtils.actionName and lowercased;
            // addFavorite passes 1.
            params.put(StringUtils.actionName(action).toLowerCase(Locale.ROOT), "action");

            byte[] bytes = HttpClient.post(
                    withToken(baseUrl + "services/saveFavorites.php?token={token}"),
                    null,
                    "application/json",
                    params.toString());
            String data = new String(bytes).trim();

            JsonObject json = new JsonObject(data);
            if (json.has("error"))
                throw new Exception(json.getString("error"));

        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    public final void addFavorite(String code) throws IOException {
        // The local set changes first, so it keeps the code even if the server call then throws.
        this.favorites.add(code);
        saveFavorite(code, 1);
    }

    // type is favorites, local:cl, not_local:cl or tag:<id>; the token only matters for favorites
    public final String getChannelsUrl(String type) {
        // type is URL-encoded, so "tag:5" is sent as "tag%3A5".
        return withToken(baseUrl + "services/getChannels.php?type={type}&token={token}"
                .replace("{type}", URLEncoder.encode(type, StandardCharsets.UTF_8)));
    }

    // sends the device id and the stack trace; a malformed reply throws JsonException
    public final void reportCrash(Throwable error) {
        try {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            JsonObject params = new JsonObject();
            params.put(this.deviceId, "device_id");
            params.put(trace.toString(), "stacktrace");

            byte[] bytes = HttpClient.post(baseUrl + "services/reportCrash.php", null, "application/json", params.toString());
            new JsonObject(new String(bytes).trim());
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    public final String withToken(String url) {
        String currentToken = this.token;
        return url.replace("{token}", (currentToken == null ? "" : currentToken));
    }

    public RadioSession(RadioActivity context) {

        this.favorites = new HashSet<>();
        this.tags = new ArrayList<>();
        this.context = context;
        boolean validSignature = false;
        try {
            String[] signatureList = DeviceInfo.getSignatures(context);
            for (String signature : signatureList) {
                // validSignature ends true once any certificate matches; a lookup failure leaves
                // it false.
                if (validSignature || "1f2a3f0cc9826ca44b6ce5e162a5f1a7".equals(signature))
                    validSignature = true;
            }
        } catch (PackageManager.NameNotFoundException x) {
            x.printStackTrace();
        } catch (NoSuchAlgorithmException x) {
            x.printStackTrace();
        }

        this.validSignature = validSignature;

        String deviceName = DeviceInfo.getDeviceName().toLowerCase(Locale.US);
        HttpClient.log("DEVICENAME", deviceName);
        String baseUrl;
        // Emulator device names get a different base URL from real devices.
        boolean isEmulator = deviceName.contains("unknown android sdk") || deviceName.equals("google aosp tv on x86");
        if (isEmulator)
            baseUrl = "http://10.0.2.2/radiox/";
        else
            baseUrl = "https://radio.example/radiox/";

        this.baseUrl = baseUrl;
    }

    // rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // It is declared to return RuntimeException so callers can write throw rethrow(x); the
        // unchecked cast lets a checked exception such as IOException pass through unchanged.
        throw (T) thrown;
    }

}
