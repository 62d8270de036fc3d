/*
 * String helpers built on plain concatenation, plus URI-based url resolution and the name of a
 * favorites action.
 */
package app.util;

import java.net.URI;

public final class StringUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startBuilder(String text) {
        return newBuilder(text);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String withSuffix(String text, String suffix) {
        return text + suffix;
    }

    // a path made absolute against the base url
    public static String resolveUrl(String base, String path) {
        return URI.create(base).resolve(path).toString();
    }

    // the name of a favorites action: 1 adds, 2 removes
    public static String actionName(int action) {
        // Any value other than 1, not just 2, gives "REMOVE".
        return action == 1 ? "ADD" : "REMOVE";
    }
}
