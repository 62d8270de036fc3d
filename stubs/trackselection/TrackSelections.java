/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the selections of onTracksChanged. */
package trackselection;

public final class TrackSelections {
}
