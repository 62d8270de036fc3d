// A small stand-in for the subtitle library's cue, here a bitmap cue: the bitmap with its position
// and size as fractions of the video, built by a_3 as BitmapSubtitleDecoder does.
package t1;

import android.graphics.Bitmap;

public final class a_2 {
    public final Bitmap bitmap;
    /** left edge, and how the bitmap hangs on it */
    public final float position;
    public final int positionAnchor;
    /** top edge, its type and anchor */
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    /** width and height */
    public final float size;
    public final float bitmapHeight;

    a_2(a_3 builder) {
        bitmap = builder.b;
        position = builder.h;
        positionAnchor = builder.i;
        line = builder.e;
        lineType = builder.f;
        lineAnchor = builder.g;
        size = builder.l;
        bitmapHeight = builder.m;
    }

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
