package blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A box blur done in Java on a copy scaled down by four, scaled back to the asked size.
 */
public final class BlurUtils {
    private static final int SCALE = 4;

    public static Bitmap blur(Context context, Bitmap bitmap, BlurParams params) {
        int width = Math.max(1, params.width / SCALE);
        int height = Math.max(1, params.height / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // horizontal pass, then vertical
        boxBlur(pixels, temp, width, height, params.radius, 1, width);
        boxBlur(temp, pixels, height, width, params.radius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, params.width, params.height, true);
    }

    // averages each pixel with its neighbours along lines of length count (step apart), the lines
    // lineStep apart
    private static void boxBlur(int[] in, int[] out, int count, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
