/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the size of onVideoSizeChanged. */
package video;

public final class VideoDimensions {
}
