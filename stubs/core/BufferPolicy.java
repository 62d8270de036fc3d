/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the load control; the stand-in hands bytes on as they arrive. */
package core;

import upstream.ByteAllocator;

public final class BufferPolicy {
    public static void checkAtLeast(int value, int min, String name, String minName) {
        if (value < min) {
            throw new IllegalArgumentException(name + " cannot be less than " + minName);
        }
    }

    public BufferPolicy(ByteAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
    }
}
