// A small stand-in for the subtitle library's utilities, with only what BitmapSubtitleDecoder calls.
package f2;

public final class x_2 {

    /** value kept within min and max. */
    public static int i(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
