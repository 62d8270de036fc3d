/* Stand-in for the renamed media engine that MediaPlayerManager is written against: makes the HLS playlist tracker, unused by the stand-in (HlsMediaSource reloads its playlist itself). */
package tracking;

public final class TrackerFactory {
}
