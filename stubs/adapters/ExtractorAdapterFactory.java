/* Stand-in for the renamed media engine that MediaPlayerManager is written against: progressive sources take it; the stand-in reads the stream itself. */
package adapters;

public final class ExtractorAdapterFactory {
    public ExtractorAdapterFactory(int flags, extractor.ExtractorSet extractors) {
    }
}
