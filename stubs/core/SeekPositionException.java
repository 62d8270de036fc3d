/* Stand-in for the renamed media engine that MediaPlayerManager is written against: a start position outside the timeline. */
package core;

public final class SeekPositionException extends IllegalStateException {
}
