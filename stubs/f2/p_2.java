// A small stand-in for the subtitle library's parsable byte array, with only what
// BitmapSubtitleDecoder calls: a data, b read position, c limit; numbers are big-endian.
package f2;

import java.util.Arrays;

public final class p_2 {
    public byte[] a = new byte[0];
    public int b;
    public int c;

    /** Grows the array to at least size, keeping its bytes. */
    public void a(int size) {
        if (size > a.length) {
            a = Arrays.copyOf(a, size);
        }
    }

    /** Reads length bytes into target at offset. */
    public void b(byte[] target, int offset, int length) {
        System.arraycopy(a, b, target, offset, length);
        b += length;
    }

    /** Unsigned byte. */
    public int p() {
        return a[b++] & 0xFF;
    }

    /** Unsigned 24-bit number. */
    public int r() {
        int value = (a[b] & 0xFF) << 16 | (a[b + 1] & 0xFF) << 8 | (a[b + 2] & 0xFF);
        b += 3;
        return value;
    }

    /** Unsigned 16-bit number. */
    public int u() {
        int value = (a[b] & 0xFF) << 8 | (a[b + 1] & 0xFF);
        b += 2;
        return value;
    }

    /** Empties the buffer to hold limit bytes from position 0. */
    public void w(int limit) {
        if (a.length < limit) {
            a = new byte[limit];
        }
        b = 0;
        c = limit;
    }

    /** Reads data up to limit, from position 0. */
    public void x(int limit, byte[] data) {
        a = data;
        b = 0;
        c = limit;
    }

    public void y(int limit) {
        c = limit;
    }

    public void z(int position) {
        b = position;
    }

    /** Skips count bytes. */
    public void A(int count) {
        b += count;
    }
}
