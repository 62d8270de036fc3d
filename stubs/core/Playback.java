/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the player's listener and positions. */
package core;

import java.util.List;

import source.TrackGroups;

import trackselection.TrackSelections;

public final class Playback {
    /** A position of onPositionDiscontinuity. */
    public static final class Position {
    }

    /** The player's events; the stand-in reports onPlaybackStateChanged and onPlayerError. */
    public interface Listener {
        void onSeekProcessed();

        void onPositionDiscontinuity(int reason, Position oldPosition, Position newPosition);

        void onPlayWhenReadyChanged(int reason, boolean playWhenReady);

        void onMediaInfoChanged(MediaInfo mediaInfo);

        void onPlaybackSettingsChanged(PlaybackSettings settings);

        void onTracksChanged(TrackGroups trackGroups, TrackSelections trackSelections);

        void onPlaybackStateChanged(int playbackState);

        void onTimelineChanged();

        void onEvents();

        void onIsPlayingChanged(boolean isPlaying);

        void onCommandsChanged();

        void onRepeatModeChanged(int repeatMode);

        void onMediaItemTransition(MediaSpec mediaItem, int reason);

        void onPlayerError(PlayerError error);

        void onSuppressionReasonChanged(int reason);

        void onShuffleModeChanged();

        void onStaticMetadataChanged(List metadata);

        void onIsLoadingChanged(boolean isLoading);
    }
}
