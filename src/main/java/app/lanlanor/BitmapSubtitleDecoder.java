/*
 * Decodes bitmap subtitle samples into positioned image cues for the player's text pipeline. A
 * sample that starts like a zlib stream is first inflated into a second buffer, and the raw bytes
 * are kept if that fails. The bytes are then read as a run of segments, each a type byte and a
 * 16-bit length. Palette, bitmap and placement segments fill one shared DecoderState until an end
 * segment turns it into a Cue and clears it. All cues of one sample go into a single
 * BitmapSubtitle.
 */
package app.lanlanor;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class BitmapSubtitleDecoder extends SimpleSubtitleDecoder {
    /**
     * Wraps the incoming sample. After a successful inflate it points at the inflated bytes, so
     * segment parsing always reads from here.
     */
    public final ParsableByteArray rawBuffer = new ParsableByteArray();
    /**
     * Kept between calls and grown on demand, so a later sample can reuse its array.
     */
    public final ParsableByteArray inflatedBuffer = new ParsableByteArray();
    /**
     * Reset at the start of every decode and after each end segment, so data never carries over
     * from one set to the next.
     */
    public final DecoderState state = new DecoderState();
    /**
     * Created lazily on the first compressed sample, and reset after each use so it can be reused.
     */
    public Inflater inflater;

    /**
     * Sizes are in pixels. buffer collects the run-length bitmap data, palette maps a byte index
     * to an ARGB colour, and paletteSet must be true before a cue is built.
     */
    public static final class DecoderState {
        public int videoWidth;
        public int videoHeight;
        public int offsetX;
        public int offsetY;
        public int bitmapWidth;
        public int bitmapHeight;

        public final ParsableByteArray buffer = new ParsableByteArray();
        public final int[] palette = new int[256];
        public boolean paletteSet;
    }

    /** The cues of one display set, shown from its start until the next set. */
    public static final class BitmapSubtitle implements Subtitle {
        public final List<Cue> cues;

        public BitmapSubtitle(List<Cue> cues) {
            this.cues = cues;
        }

        /**
         * The subtitle has one event at time 0 and no later ones, so the same cues are returned
         * for any playback time.
         */
        @Override
        public int getNextEventTimeIndex(long timeUs) {
            return C.INDEX_UNSET;
        }

        @Override
        public int getEventTimeCount() {
            return 1;
        }

        @Override
        public long getEventTime(int index) {
            return 0;
        }

        @Override
        public List<Cue> getCues(long timeUs) {
            return cues;
        }
    }

    public BitmapSubtitleDecoder() {
        super("BitmapSubtitleDecoder");
    }

    @Override
    public final Subtitle decode(byte[] data, int length, boolean reset)  {
        rawBuffer.reset(data, length);
        ParsableByteArray buffer = rawBuffer;
        int position = buffer.getPosition();
        // 0x78 as first byte marks zlib-compressed data
        if (buffer.limit() - position > 0 && (buffer.getData()[position] & 0xFF) == 0x78) {
            if (inflater == null) {
                inflater = new Inflater();
            }
            boolean success = false;
            ParsableByteArray output = inflatedBuffer;
            Inflater currentInflater = this.inflater;
            // The output starts at twice the compressed size at least. For example, 100 input
            // bytes give room for 200 before the first inflate.
            int bytesLeft = buffer.limit() - buffer.getPosition();
            if (bytesLeft > 0) {
                if (output.capacity() < bytesLeft) {
                    output.ensureCapacity(2 * bytesLeft);
                }
                if (currentInflater == null) {
                    currentInflater = new Inflater();
                }
                int inputPosition = buffer.getPosition();
                currentInflater.setInput(buffer.getData(), inputPosition, buffer.limit() - inputPosition);
                int outputSize = 0;
                try {
                    // Fills the output until the stream finishes, which is the only success. A
                    // need for a dictionary or more input ends the attempt, and a full buffer
                    // doubles in size, keeping the bytes already written, before looping again.
                    do {
                        byte[] outputData = output.getData();
                        outputSize += currentInflater.inflate(outputData, outputSize, outputData.length - outputSize);
                        if (currentInflater.finished()) {
                            output.setLimit(outputSize);
                            success = true;
                            break;
                        }
                        if (currentInflater.needsDictionary() || currentInflater.needsInput()) {
                            break;
                        }
                        if (outputSize == output.capacity()) {
                            output.ensureCapacity(outputSize * 2);
                        }
                    } while (true);
                } catch (DataFormatException e) {
                    // corrupt data: the raw buffer is used as it is
                } finally {
                    // Runs on success, early stop or exception alike, so the inflater is ready for
                    // the next sample.
                    currentInflater.reset();
                }
            }
            if (success) {
                // buffer is rawBuffer, so this points rawBuffer at the inflated bytes. On failure
                // it still holds the original sample.
                buffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
            }
        }
        // Clears anything a previous call left in the shared state before reading this sample.
        state.videoWidth = 0;
        state.videoHeight = 0;
        state.offsetX = 0;
        state.offsetY = 0;
        state.bitmapWidth = 0;
        state.bitmapHeight = 0;
        state.buffer.reset(0);
        state.paletteSet = false;
        ArrayList<Cue> list = new ArrayList<>();
        // Three bytes are the minimum for a segment header: one type byte and a two-byte length.
        while (rawBuffer.limit() - rawBuffer.getPosition() >= 3) {
            DecoderState subState = state;
            ParsableByteArray subBuffer = rawBuffer;
            Cue cue = null;
            int segmentType = subBuffer.readUnsignedByte();
            int segmentLength = subBuffer.readUnsignedShort();
            int segmentEnd = subBuffer.getPosition() + segmentLength;
            // A segment that claims more bytes than remain moves the position to the limit, which
            // ends the loop without using it.
            if (segmentEnd > subBuffer.limit()) {
                subBuffer.setPosition(subBuffer.limit());
            } else {
                switch (segmentType) {
                    // palette entries given as Y, Cr, Cb and alpha
                    case 20:
                        // Two header bytes are followed by five-byte entries. For example, length
                        // 12 passes (12 % 5 == 2), skips 2 bytes and reads 12 / 5 = 2 entries.
                        if (segmentLength % 5 == 2) {
                            subBuffer.skipBytes(2);
                            // Indices that no entry names stay 0, which is fully transparent.
                            Arrays.fill(subState.palette, 0);
                            for (int remaining = segmentLength / 5; remaining > 0; remaining--) {
                                int index = subBuffer.readUnsignedByte();
                                int luma = subBuffer.readUnsignedByte();
                                int cr = subBuffer.readUnsignedByte();
                                int cb = subBuffer.readUnsignedByte();
                                int alpha = subBuffer.readUnsignedByte();
                                // Chroma is centred by subtracting 128. Red is Y + 1.402 Cr, green
                                // is Y − 0.34414 Cb − 0.71414 Cr, and blue is Y + 1.772 Cb, each
                                // clamped to 0..255 and packed as ARGB. For example, Y 128, Cr
                                // 128, Cb 128 and alpha 255 give 0xFF808080.
                                double y = luma;
                                double crOffset = cr - 128;
                                double cbOffset = cb - 128;
                                subState.palette[index] = (alpha <<
                                        24) | (Util.constrainValue((int) (y + 1.402D * crOffset),
                                        0, 255) << 16) | (Util.constrainValue((int) (y - cbOffset *
                                        0.34414D - crOffset * 0.71414D), 0, 255)
                                        << 8) | Util.constrainValue((int) (y + cbOffset * 1.772D), 0, 255);
                            }
                            subState.paletteSet = true;
                        }
                        break;
                    // bitmap size and run-length encoded bitmap data
                    case 21:
                        // Three bytes are skipped, then a flag byte is read. Its 0x80 bit marks
                        // the first section, which alone carries the total length and the bitmap
                        // size.
                        if (segmentLength >= 4) {
                            subBuffer.skipBytes(3);
                            boolean firstSection = (subBuffer.readUnsignedByte() & 0x80) != 0;
                            int remaining = segmentLength - 4;
                            if (firstSection) {
                                if (remaining < 7) {
                                    break;
                                }
                                // The 24-bit total counts the 4 bytes of width and height. For
                                // example, a total of 1004 reserves 1000 bytes of pixel data.
                                int totalLength = subBuffer.readUnsignedInt24();
                                if (totalLength < 4) {
                                    break;
                                }
                                subState.bitmapWidth = subBuffer.readUnsignedShort();
                                subState.bitmapHeight = subBuffer.readUnsignedShort();
                                subState.buffer.reset(totalLength - 4);
                                remaining -= 7;
                            }
                            ParsableByteArray bitmapData = subState.buffer;
                            int dataPosition = bitmapData.getPosition();
                            int dataLimit = bitmapData.limit();
                            // Later sections append where the last one stopped. Each copy is
                            // clipped to the space left, and the position records how much has
                            // been filled, which the end segment checks.
                            if (dataPosition < dataLimit && remaining > 0) {
                                int bytesToRead = Math.min(remaining, dataLimit - dataPosition);
                                subBuffer.readBytes(bitmapData.getData(), dataPosition, bytesToRead);
                                bitmapData.setPosition(dataPosition + bytesToRead);
                            }
                        }
                        break;
                    // video size and bitmap offset
                    case 22:
                        // Nineteen bytes are needed: width and height take 2 + 2, then 11 are
                        // skipped, then the offsets take 2 + 2.
                        if (segmentLength >= 19) {
                            subState.videoWidth = subBuffer.readUnsignedShort();
                            subState.videoHeight = subBuffer.readUnsignedShort();
                            subBuffer.skipBytes(11);
                            subState.offsetX = subBuffer.readUnsignedShort();
                            subState.offsetY = subBuffer.readUnsignedShort();
                        }
                        break;
                    // end of the set: build the cue and reset the state
                    case 128:
                        // A cue is built only when both sizes are known, the pixel data is fully
                        // filled and a palette was given. In every case the state is cleared
                        // below.
                        if (subState.videoWidth != 0 && subState.videoHeight != 0
                                && subState.bitmapWidth != 0 && subState.bitmapHeight != 0) {
                            ParsableByteArray bitmapData = subState.buffer;
                            if (bitmapData.limit() != 0 && bitmapData.getPosition() ==
                                    bitmapData.limit() && subState.paletteSet) {
                                // Rewinds the filled buffer so decoding starts at its first byte.
                                bitmapData.setPosition(0);
                                int pixelCount = subState.bitmapWidth * subState.bitmapHeight;
                                int[] pixels = new int[pixelCount];
                                int pixelIndex = 0;
                                // A non-zero byte is one pixel of that palette colour, and a zero
                                // byte starts a run code.
                                while (pixelIndex < pixelCount) {
                                    int colorIndex = subState.buffer.readUnsignedByte();
                                    if (colorIndex != 0) {
                                        pixels[pixelIndex++] = subState.palette[colorIndex];
                                    } else {
                                        // A code of 0 marks a line end and adds no pixels. Bit
                                        // 0x40 extends the length to 14 bits using the next byte.
                                        // Bit 0x80 means a colour index byte follows; otherwise
                                        // the run is transparent. For example, 00 C3 10 05 gives
                                        // (3 << 8) | 0x10 = 784 pixels of palette[5].
                                        int runFlags = subState.buffer.readUnsignedByte();
                                        if (runFlags != 0) {
                                            int runLength;
                                            if ((runFlags & 0x40) == 0) {
                                                runLength = runFlags & 0x3F;
                                            } else {
                                                runLength = (runFlags & 0x3F) << 8 | subState.buffer.readUnsignedByte();
                                            }
                                            int color = (runFlags & 0x80) != 0 ?
                                                    subState.palette[subState.buffer.readUnsignedByte()] : 0;
                                            // Clipping keeps an overlong run inside the pixel
                                            // array.
                                            runLength = Math.min(runLength, pixelCount - pixelIndex);
                                            Arrays.fill(pixels, pixelIndex, pixelIndex + runLength, color);
                                            pixelIndex += runLength;
                                        }
                                    }
                                }
                                Bitmap bitmap = Bitmap.createBitmap(pixels, subState.bitmapWidth, subState.bitmapHeight,
                                        Bitmap.Config.ARGB_8888);
                                Cue.Builder builder = new Cue.Builder();
                                builder.setBitmap(bitmap);
                                // Placement is given as fractions of the video size. For example,
                                // offsetX 480 on a 1920-wide video gives position 0.25, and a
                                // 960-wide bitmap gives size 0.5.
                                float videoWidth = subState.videoWidth;
                                float videoHeight = subState.videoHeight;
                                builder.setPosition(subState.offsetX / videoWidth);
                                builder.setPositionAnchor(Cue.ANCHOR_TYPE_START);
                                builder.setLine(subState.offsetY / videoHeight, Cue.LINE_TYPE_FRACTION);
                                builder.setLineAnchor(Cue.ANCHOR_TYPE_START);
                                builder.setSize(subState.bitmapWidth / videoWidth);
                                builder.setBitmapHeight(subState.bitmapHeight / videoHeight);
                                cue = builder.build();
                            }
                        }
                        // Cleared after every end segment, whether or not a cue was built, so the
                        // next set starts empty.
                        subState.videoWidth = 0;
                        subState.videoHeight = 0;
                        subState.offsetX = 0;
                        subState.offsetY = 0;
                        subState.bitmapWidth = 0;
                        subState.bitmapHeight = 0;
                        subState.buffer.reset(0);
                        subState.paletteSet = false;
                        break;
                }
                // Moves to the declared end whatever the case read, so unread bytes and unknown
                // segment types are skipped.
                subBuffer.setPosition(segmentEnd);
            }
            if (cue != null) {
                list.add(cue);
            }
        }
        return new BitmapSubtitle(Collections.unmodifiableList(list));
    }
}
