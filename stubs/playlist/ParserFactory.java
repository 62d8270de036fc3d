/* Stand-in for the renamed media engine that MediaPlayerManager is written against: an HLS playlist parser (the stand-in reads the playlist lines in HlsMediaSource). */
package playlist;

public interface ParserFactory {
}
