package app.lanlanor;

import android.graphics.Bitmap;

import f2.p_2;
import f2.x_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import t1.a_2;
import t1.b_2;
import t1.d_2;

public final class BitmapSubtitleDecoder extends b_2 {
    public final p_2 rawBuffer = new p_2();
    public final p_2 inflatedBuffer = new p_2();
    public final DecoderState state = new DecoderState();
    public Inflater inflater;

    public static final class DecoderState {
        public int videoWidth;
        public int videoHeight;
        public int offsetX;
        public int offsetY;
        public int bitmapWidth;
        public int bitmapHeight;

        public final p_2 buffer = new p_2();
        public final int[] palette = new int[256];
        public boolean paletteSet;
    }

    @Override
    public final d_2 h(byte[] data, int length, boolean flag)  {
        rawBuffer.x(length, data);
        p_2 buffer = rawBuffer;
        int position = buffer.b;
        // 0x78 as first byte marks zlib-compressed data
        if (buffer.c - position > 0 && (buffer.a[position] & 0xFF) == 0x78) {
            if (inflater == null) {
                inflater = new Inflater();
            }
            boolean success = false;
            p_2 output = inflatedBuffer;
            Inflater currentInflater = this.inflater;
            int bytesLeft = buffer.c - buffer.b;
            if (bytesLeft > 0) {
                if (output.a.length < bytesLeft) {
                    output.a(2 * bytesLeft);
                }
                if (currentInflater == null) {
                    currentInflater = new Inflater();
                }
                int inputPosition = buffer.b;
                currentInflater.setInput(buffer.a, inputPosition, buffer.c - inputPosition);
                int outputSize = 0;
                try {
                    do {
                        byte[] outputData = output.a;
                        outputSize += currentInflater.inflate(outputData, outputSize, outputData.length - outputSize);
                        if (currentInflater.finished()) {
                            output.y(outputSize);
                            success = true;
                            break;
                        }
                        if (currentInflater.needsDictionary() || currentInflater.needsInput()) {
                            break;
                        }
                        if (outputSize == output.a.length) {
                            output.a(outputSize * 2);
                        }
                    } while (true);
                } catch (DataFormatException e) {
                    // corrupt data: the raw buffer is used as it is
                } finally {
                    currentInflater.reset();
                }
            }
            if (success) {
                buffer.x(inflatedBuffer.c, inflatedBuffer.a);
            }
        }
        state.videoWidth = 0;
        state.videoHeight = 0;
        state.offsetX = 0;
        state.offsetY = 0;
        state.bitmapWidth = 0;
        state.bitmapHeight = 0;
        state.buffer.w(0);
        state.paletteSet = false;
        ArrayList<a_2> list = new ArrayList<>();
        while (rawBuffer.c - rawBuffer.b >= 3) {
            DecoderState subState = state;
            p_2 subBuffer = rawBuffer;
            a_2 cue = null;
            int segmentType = subBuffer.p();
            int segmentLength = subBuffer.u();
            int segmentEnd = subBuffer.b + segmentLength;
            if (segmentEnd > subBuffer.c) {
                subBuffer.z(subBuffer.c);
            } else {
                switch (segmentType) {
                    // palette entries given as Y, Cr, Cb and alpha
                    case 20:
                        if (segmentLength % 5 == 2) {
                            subBuffer.A(2);
                            Arrays.fill(subState.palette, 0);
                            for (int remaining = segmentLength / 5; remaining > 0; remaining--) {
                                int index = subBuffer.p();
                                int luma = subBuffer.p();
                                int cr = subBuffer.p();
                                int cb = subBuffer.p();
                                int alpha = subBuffer.p();
                                double y = luma;
                                double crOffset = cr - 128;
                                double cbOffset = cb - 128;
                                subState.palette[index] = (alpha <<
                                        24) | (x_2.i((int) (y + 1.402D * crOffset),
                                        0, 255) << 16) | (x_2.i((int) (y - cbOffset *
                                        0.34414D - crOffset * 0.71414D), 0, 255)
                                        << 8) | x_2.i((int) (y + cbOffset * 1.772D), 0, 255);
                            }
                            subState.paletteSet = true;
                        }
                        break;
                    // bitmap size and run-length encoded bitmap data
                    case 21:
                        if (segmentLength >= 4) {
                            subBuffer.A(3);
                            boolean firstSection = (subBuffer.p() & 0x80) != 0;
                            int remaining = segmentLength - 4;
                            if (firstSection) {
                                if (remaining < 7) {
                                    break;
                                }
                                int totalLength = subBuffer.r();
                                if (totalLength < 4) {
                                    break;
                                }
                                subState.bitmapWidth = subBuffer.u();
                                subState.bitmapHeight = subBuffer.u();
                                subState.buffer.w(totalLength - 4);
                                remaining -= 7;
                            }
                            p_2 bitmapData = subState.buffer;
                            int dataPosition = bitmapData.b;
                            int dataLimit = bitmapData.c;
                            if (dataPosition < dataLimit && remaining > 0) {
                                int bytesToRead = Math.min(remaining, dataLimit - dataPosition);
                                subBuffer.b(bitmapData.a, dataPosition, bytesToRead);
                                bitmapData.z(dataPosition + bytesToRead);
                            }
                        }
                        break;
                    // video size and bitmap offset
                    case 22:
                        if (segmentLength >= 19) {
                            subState.videoWidth = subBuffer.u();
                            subState.videoHeight = subBuffer.u();
                            subBuffer.A(11);
                            subState.offsetX = subBuffer.u();
                            subState.offsetY = subBuffer.u();
                        }
                        break;
                    // end of the set: build the cue and reset the state
                    case 128:
                        if (subState.videoWidth != 0 && subState.videoHeight != 0
                                && subState.bitmapWidth != 0 && subState.bitmapHeight != 0) {
                            p_2 bitmapData = subState.buffer;
                            if (bitmapData.c != 0 && bitmapData.b ==
                                    bitmapData.c && subState.paletteSet) {
                                bitmapData.z(0);
                                int pixelCount = subState.bitmapWidth * subState.bitmapHeight;
                                int[] pixels = new int[pixelCount];
                                int pixelIndex = 0;
                                while (pixelIndex < pixelCount) {
                                    int colorIndex = subState.buffer.p();
                                    if (colorIndex != 0) {
                                        pixels[pixelIndex++] = subState.palette[colorIndex];
                                    } else {
                                        int runFlags = subState.buffer.p();
                                        if (runFlags != 0) {
                                            int runLength;
                                            if ((runFlags & 0x40) == 0) {
                                                runLength = runFlags & 0x3F;
                                            } else {
                                                runLength = (runFlags & 0x3F) << 8 | subState.buffer.p();
                                            }
                                            int color = (runFlags & 0x80) != 0 ?
                                                    subState.palette[subState.buffer.p()] : 0;
                                            runLength = Math.min(runLength, pixelCount - pixelIndex);
                                            Arrays.fill(pixels, pixelIndex, pixelIndex + runLength, color);
                                            pixelIndex += runLength;
                                        }
                                    }
                                }
                                Bitmap bitmap = Bitmap.createBitmap(pixels, subState.bitmapWidth, subState.bitmapHeight,
                                        Bitmap.Config.ARGB_8888);
                                a_2.a_3 builder = new a_2.a_3();
                                builder.b = bitmap;
                                float videoWidth = subState.videoWidth;
                                float videoHeight = subState.videoHeight;
                                builder.h = subState.offsetX / videoWidth;
                                builder.i = 0;
                                builder.e = subState.offsetY / videoHeight;
                                builder.f = 0;
                                builder.g = 0;
                                builder.l = subState.bitmapWidth / videoWidth;
                                builder.m = subState.bitmapHeight / videoHeight;
                                cue = builder.a();
                            }
                        }
                        subState.videoWidth = 0;
                        subState.videoHeight = 0;
                        subState.offsetX = 0;
                        subState.offsetY = 0;
                        subState.bitmapWidth = 0;
                        subState.bitmapHeight = 0;
                        subState.buffer.w(0);
                        subState.paletteSet = false;
                        break;
                }
                subBuffer.z(segmentEnd);
            }
            if (cue != null) {
                list.add(cue);
            }
        }
        return new u1.d_2(2, Collections.unmodifiableList(list));
    }
}
