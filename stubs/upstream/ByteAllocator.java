/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the buffer allocator, unused: the stand-in reads into one array. */
package upstream;

public final class ByteAllocator {
}
