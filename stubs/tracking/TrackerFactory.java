/* Stand-in for the renamed media engine that MediaPlayerManager is written against: timestamp trackers, unused by the stand-in. */
package tracking;

public final class TrackerFactory {
}
