/* Stand-in for the renamed media engine that MediaPlayerManager is written against: platform facts and helpers. */
package util;

import android.os.Build;

import java.util.Objects;

public final class Platform {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
