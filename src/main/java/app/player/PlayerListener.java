/*
 * Logs each metadata bundle the player delivers and copies stream info into the activity. Header
 * entries are only logged. Info entries are logged and their url and title are put into the
 * activity's streamMetadata. Any other entry is logged through toString. All other callbacks have
 * empty bodies, and prepare adds one instance only to the metadata outputs of each player it
 * builds.
 */
package app.player;

import app.util.HttpClient;

import core.MediaInfo;
import core.MediaSpec;
import core.Playback;
import core.PlaybackSettings;
import core.PlayerError;

import icy.IcyHeaderEntry;
import icy.IcyInfoEntry;

import java.util.List;

import metadata.MetadataBundle;

import app.radio.RadioActivity.ImageCallback;

import source.TrackGroups;

import text.CueListener;

import trackselection.TrackSelections;

import video.VideoDimensions;
import video.VideoEventListener;

/**
 * Receives metadata only; every other callback is empty. prepare registers one on each player it
 * builds.
 */
public final class PlayerListener implements VideoEventListener, audio.AudioEventListener, CueListener, metadata.MetadataListener, device.DeviceEventListener, Playback.Listener {
    @Override
    public final void onRenderedFirstFrame() {

    }

    @Override
    public final void onCues(List cues) {

    }

    @Override
    public final void onSeekProcessed() {

    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {

    }

    @Override
    public final void onPositionDiscontinuity(int reason, Playback.Position oldPosition, Playback.Position newPosition) {

    }

    @Override
    public final void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {

    }

    @Override
    public final void onMediaInfoChanged(MediaInfo mediaInfo) {

    }

    @Override
    public final void onPlaybackSettingsChanged(PlaybackSettings settings) {

    }

    @Override
    public final void onTracksChanged(TrackGroups trackGroups, TrackSelections trackSelections) {

    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {

    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public final void onVideoSizeChanged(VideoDimensions dimensions) {

    }

    @Override
    public final void onAudioSessionChanged() {

    }

    @Override
    public final void onVolumeChanged() {

    }

    @Override
    public final void onDeviceInfoChanged() {

    }

    @Override
    public final void onSkipSilenceChanged(boolean skipSilence) {

    }

    @Override
    public final void onTimelineChanged() {

    }

    @Override
    public final void onEvents() {

    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public final void onCommandsChanged() {

    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public final void onMediaItemTransition(MediaSpec mediaItem, int reason) {

    }

    @Override
    public final void onPlayerError(PlayerError error) {

    }

    @Override
    public final void onSuppressionReasonChanged(int reason) {

    }

    @Override
    public final void onShuffleModeChanged() {

    }

    @Override
    public final void onStaticMetadataChanged(List metadata) {

    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public final void onMetadata(MetadataBundle metadata) {
        // The entry count is logged first, so an empty bundle produces only this line and no entry
        // lines.
        HttpClient.log("just_audio", "New metadata. Length: " + metadata.entries.length);
        for (int i = 0; i < metadata.entries.length; i++) {
            MetadataBundle.Entry entry = metadata.entries[i];
            // Entries are handled in array order and numbered from 0 in the log.
            HttpClient.log("ICY", "** entry " + i + " **");
            if (entry instanceof IcyHeaderEntry) {
                IcyHeaderEntry headers = (IcyHeaderEntry) entry;
                // Header values are only logged; nothing from them reaches the activity.
                HttpClient.log("ICY", "IcyHeaders url " + headers.url);
                HttpClient.log("ICY", "IcyHeaders genre " + headers.genre);
                HttpClient.log("ICY", "IcyHeaders name " + headers.name);
            } else if (entry instanceof IcyInfoEntry) {
                IcyInfoEntry info = (IcyInfoEntry) entry;
                HttpClient.log("ICY", "IcyInfo url " + info.url);
                HttpClient.log("ICY", "IcyInfo title " + info.title);
                // Skipped when no listener is set; otherwise the listener must be an
                // ImageCallback. Values are put under url and title as received, so when one
                // bundle holds several info entries, the last entry's values are put last.
                if (MediaPlayerManager.listener != null) {
                    ((ImageCallback) MediaPlayerManager.listener).activity.streamMetadata.put("url", info.url);
                    ((ImageCallback) MediaPlayerManager.listener).activity.streamMetadata.put("title", info.title);
                }
            } else {
                HttpClient.log("ICY", "metadata: " + entry.toString());
            }
        }
    }
}
