package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The device's name and the app's signing certificates.
 */
public final class DeviceInfo {

    // manufacturer and model, e.g. "Google Chromecast"
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // hex MD5 digests of the package's signatures
    public static String[] getSignatures(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        // an unsigned package (as under Robolectric) has none
        if (signatures == null) {
            return new String[0];
        }
        String[] digests = new String[signatures.length];
        for (int i = 0; i < signatures.length; i++) {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[i].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            digests[i] = hex.toString();
        }
        return digests;
    }
}
