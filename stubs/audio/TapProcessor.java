/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the audio tap: hands the stream's bytes to a sink. */
package audio;

import java.nio.ByteBuffer;

public final class TapProcessor {
    /** Takes every buffer of audio bytes the player plays. */
    public interface BufferSink {
        void handleBuffer(ByteBuffer buffer);

        void flush();
    }

    public final BufferSink sink;

    public TapProcessor(BufferSink sink) {
        this.sink = sink;
    }

    public void queueInput(ByteBuffer buffer) {
        sink.handleBuffer(buffer);
    }
}
