/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the plain HLS playlist parser. */
package playlist;

public final class DefaultParserFactory implements ParserFactory {
}
