/*
 * Joins byte segments into subtitle display sets, decodes them with BitmapSubtitleDecoder and
 * checks the single bitmap cue at time 0. The same bytes are checked again after Deflater
 * compression, and a set without its palette must give no cue.
 */
package app.lanlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapSubtitleDecoderTest {
    // palette 0: entry 1 white (Y 255), entry 2 grey (Y 128), both opaque
    static final int[] PALETTE = {0x14, 0, 12, 0, 0, 1, 255, 128, 128, 255, 2, 128, 128, 128, 255};
    // 4x2 bitmap: white, a run of 3 greys, end of line, a run of 4 transparent, end of line
    static final int[] BITMAP = {0x15, 0, 21, 0, 1, 0, 0x80, 0, 0, 14, 0, 4, 0, 2,
            1, 0, 0x83, 2, 0, 0, 0, 4, 0, 0};
    // 1920x1080 video, the bitmap at 100,50
    static final int[] SIZE = {0x16, 0, 19, 7, 128, 4, 56, 0x10, 0, 1, 0x80, 0, 0, 1, 0, 1, 0, 0, 0, 100, 0, 50};
    static final int[] END = {0x80, 0, 0};

    /**
     * Each int is written as its low eight bits, so the segments are joined in order with nothing
     * between them.
     */
    static byte[] set(int[]... segments) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] segment : segments) {
            for (int b : segment) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    static Subtitle decode(byte[] data) {
        return new BitmapSubtitleDecoder().decode(data, data.length, false);
    }

    static void assertCue(Subtitle subtitle) {
        assertEquals(1, subtitle.getCues(0).size());
        Cue cue = subtitle.getCues(0).get(0);
        Bitmap bitmap = cue.bitmap;
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 0));
        assertEquals(0xFF808080, bitmap.getPixel(3, 0));
        assertEquals(0, bitmap.getPixel(2, 1));
        // Placement is a fraction of the video size: 100/1920 ≈ 0.052 across and 50/1080 ≈ 0.046
        // down; size and height use 4 and 2 the same way.
        assertEquals(100 / 1920f, cue.position, 0);
        assertEquals(50 / 1080f, cue.line, 0);
        assertEquals(4 / 1920f, cue.size, 0);
        assertEquals(2 / 1080f, cue.bitmapHeight, 0);
    }

    @Test
    public void displaySetDecodesToOneCue() {
        assertCue(decode(set(PALETTE, BITMAP, SIZE, END)));
    }

    @Test
    public void compressedSetDecodesTheSame() {
        Deflater deflater = new Deflater();
        deflater.setInput(set(PALETTE, BITMAP, SIZE, END));
        deflater.finish();
        // deflate fills packed and returns the compressed length, and copyOf keeps just that many
        // bytes for the decoder.
        byte[] packed = new byte[256];
        assertCue(decode(Arrays.copyOf(packed, deflater.deflate(packed))));
    }

    @Test
    public void setWithoutPaletteGivesNoCue() {
        // With no palette segment the bitmap yields no cue, so the list at time 0 is empty.
        assertTrue(decode(set(BITMAP, SIZE, END)).getCues(0).isEmpty());
    }
}
