/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the set of extractors, unused by the stand-in. */
package extractor;

public final class ExtractorSet {
}
