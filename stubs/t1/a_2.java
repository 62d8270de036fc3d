// A small stand-in for the subtitle library's cue, here a bitmap cue: the bitmap with its position
// and size as fractions of the video, built by a_3 as BitmapSubtitleDecoder does.
package t1;

import android.graphics.Bitmap;

public final class a_2 {
    public final Bitmap bitmap;
    /** left and top edges */
    public final float position;
    public final float line;
    /** width and height */
    public final float size;
    public final float bitmapHeight;

    a_2(a_3 builder) {
        bitmap = builder.b;
        position = builder.h;
        line = builder.e;
        size = builder.l;
        bitmapHeight = builder.m;
    }

    /** f, g and i (line type and anchors) are set by the decoder and kept by nothing. */
    public static final class a_3 {
        public Bitmap b;
        public float e;
        public int f;
        public int g;
        public float h;
        public int i;
        public float l;
        public float m;

        public a_2 a() {
            return new a_2(this);
        }
    }
}
