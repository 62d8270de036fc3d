/*
 * Turns player events into the owner's retry and indicator state. Reaching playback state 3 marks
 * the owner inactive and hides both loading indicators, and state 4 zeroes the shared ring buffer.
 * An error either continues the current retry sequence or starts a new one. Every other callback,
 * metadata included, does nothing.
 */
package app.player;

import core.MediaInfo;
import core.MediaSpec;
import core.Playback;
import core.PlaybackSettings;
import core.PlayerError;

import java.util.Arrays;
import java.util.List;

import metadata.MetadataBundle;

import app.radio.RadioActivity;
import app.radio.RadioActivity.ImageCallback;

import source.TrackGroups;

import text.CueListener;

import trackselection.TrackSelections;

import video.VideoDimensions;
import video.VideoEventListener;

/**
 * Registered on the video, audio, text, metadata, device and engine lists, so each of those
 * callback kinds reaches this object even though most of the bodies are empty.
 */
public final class PlaybackErrorListener implements VideoEventListener, audio.AudioEventListener, CueListener, metadata.MetadataListener, device.DeviceEventListener, Playback.Listener {
    /**
     * The manager whose active flag and retry count this listener changes; set once by the
     * constructor.
     */
    public final MediaPlayerManager owner;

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
        // State 3 ends the retry sequence. With active false, any retry still waiting on the
        // handler skips its prepare, and the next error starts counting again from 0.
        if (playbackState == 3) {
            owner.active = false;
            if (MediaPlayerManager.listener != null) {
                RadioActivity activity = ((ImageCallback) MediaPlayerManager.listener).activity;
                activity.listPanel.loadingView.setIsLoading(false);
                activity.playerPanel.loadingView.setIsLoading(false);
            }
        } else {
            // State 4 wipes the ring so the tap's old bytes are not left in it. Any other state
            // leaves everything unchanged.
            if (playbackState == 4) {
                MediaPlayerManager.sink.getClass();
                Arrays.fill(RingBufferSink.ringBuffer, (byte) 0);
            }
        }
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
        // While the owner is active, no state 3 has been seen since the sequence began. Errors
        // then keep adding to the count and stop being retried after the 7th attempt. Example:
        // three errors before state 3 give attempts 1, 2 and 3, with delays of 0, 4000 and 8000
        // ms.
        if (owner.active) {
            owner.retryPlayback();
        } else {
            // Otherwise a new sequence starts: indicators on (when a listener is set), count reset
            // to 0, active set. The first retry then has a delay of (1 - 1) * 4000 = 0 ms.
            if (MediaPlayerManager.listener != null) {
                RadioActivity activity = ((ImageCallback) MediaPlayerManager.listener).activity;
                activity.listPanel.loadingView.setIsLoading(true);
                activity.playerPanel.loadingView.setIsLoading(true);
            }
            owner.retryCount = 0;
            owner.active = true;
            owner.retryPlayback();
        }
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
    }

    public PlaybackErrorListener(MediaPlayerManager owner) {
        this.owner = owner;
    }
}
