/*
 * Copies every byte the tap passes in into a static 4096-byte ring through a static write index,
 * so all instances write the same ring and the newest bytes overwrite the oldest.
 */
package app.player;

import audio.TapProcessor;

import java.nio.ByteBuffer;

public final class RingBufferSink implements TapProcessor.BufferSink {
    public static int writeIndex;
    public byte[] chunk = new byte[4096];
    public static byte[] ringBuffer = new byte[4096];

    @Override
    public final void handleBuffer(ByteBuffer byteBuffer) {
        while (byteBuffer.hasRemaining()) {
            // Reads at most 4096 bytes per pass; 10000 bytes arrive as 4096, 4096 and 1808.
            int count = Math.min(byteBuffer.remaining(), this.chunk.length);
            byteBuffer.get(this.chunk, 0, count);
            for (int i = 0; i < count; ++i) {
                ringBuffer[writeIndex] = this.chunk[i];
                writeIndex++;
                if (writeIndex == 4096) {
                    writeIndex = 0;
                }
            }
        }
    }

    @Override
    public final void flush() {
    }
}
