/*
 * Builds the resolver chain and renders QR codes. getRewriters returns a new list on each call,
 * StreamTheWorld first, then OpenStream. toBitmap encodes text with ZXing into a 320-pixel-square
 * matrix, then copies it pixel by pixel into an ARGB bitmap.
 */
package app.radio;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.List;

import app.resolver.providers.OpenStreamResolver;
import app.resolver.providers.StreamTheWorldResolver;

import codes.CodeException;

/**
 * The stream-url resolvers in the order StreamUrlTask tries them, and the QR codes of the store
 * dialog.
 */
public final class UrlRewriters {
    private static final int CODE_SIZE = 320;

    public static List<Resolver> getRewriters() {
        List<Resolver> rewriters = new ArrayList<>();
        rewriters.add(new StreamTheWorldResolver());
        rewriters.add(new OpenStreamResolver());
        return rewriters;
    }

    // draws text as a black on white QR code
    public static Bitmap toBitmap(String text) throws CodeException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, CODE_SIZE, CODE_SIZE);
        } catch (WriterException | IllegalArgumentException e) {
            // Both ZXing's WriterException and the IllegalArgumentException it throws for contents
            // it rejects surface as one checked CodeException.
            throw new CodeException(e);
        }
        // The size is read back from the matrix rather than taken from CODE_SIZE, because the
        // pixel array must match what the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
