/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the media metadata of onMediaInfoChanged. */
package core;

public final class MediaInfo {
}
