/* Stand-in for the renamed media engine that MediaPlayerManager is written against: state checks. */
package util;

public final class Checks {
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
