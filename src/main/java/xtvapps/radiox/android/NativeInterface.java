package xtvapps.radiox.android;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NativeInterface {

    // the salt the backend shares with the app
    private static final String SALT = "tv-radio";

    // hex MD5 of id, ":", ts and the salt: the login and device hashes the backend checks
    public static String buildUserHash(String id, int ts) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((id + ":" + ts + SALT).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException x) {
            throw new IllegalStateException(x);
        }
    }

    private NativeInterface() {
    }
}
