/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the track groups of onTracksChanged. */
package source;

public final class TrackGroups {
}
