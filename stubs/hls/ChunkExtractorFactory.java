/* Stand-in for the renamed media engine that MediaPlayerManager is written against: HLS chunk extractors, unused by the stand-in. */
package hls;

public final class ChunkExtractorFactory {
}
