/*
 * Text helpers: a null-or-empty check and a human-readable byte size.
 */
package app.common;

import java.util.Locale;

public final class TextUtils2 {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    // a byte count for display, e.g. "1.5 MB"
    public static String formatSize(long size) {
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        // Divides by 1024 until under 1024 or at TB: 1,572,864 bytes gives 1536 KB, then 1.5 MB;
        // Locale.US keeps the dot separator.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
