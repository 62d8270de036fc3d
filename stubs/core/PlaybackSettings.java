/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the speed and pitch of onPlaybackSettingsChanged. */
package core;

public final class PlaybackSettings {
}
