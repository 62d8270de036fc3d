/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the player's playlist, state and listeners. */
package core;

import java.util.ArrayList;
import java.util.List;

import source.MaskingSource;
import source.ShuffleOrder;

public final class PlayerEngine {
    /** A source's uid as the timeline is built from it. */
    public static final class HolderSnapshot {
        public final Object uid;

        public HolderSnapshot(MaskingSource.MaskingTimeline timeline, Object uid) {
            this.uid = uid;
        }
    }

    public final List<Playback.Listener> listeners = new ArrayList<>();
    public final ArrayList<HolderSnapshot> holderSnapshots = new ArrayList<>();
    public final PlayerInternal internalPlayer;
    public ShuffleOrder shuffleOrder = new ShuffleOrder(0);
    public PlaybackState playbackInfo = PlaybackState.IDLE;
    public boolean lazyPreparation;
    /** Updates sent to the internal player and not yet acknowledged; the stand-in never reads it. */
    public int pendingAcks;

    public PlayerEngine(StreamPlayer player) {
        internalPlayer = new PlayerInternal(player);
    }

    public void addListener(Playback.Listener listener) {
        listeners.add(listener);
    }

    /** A live stream has one window and no position: both are 0. */
    public int currentWindowIndex() {
        return 0;
    }

    public long currentPosition() {
        return 0;
    }

    public long currentPositionUs(PlaybackState info) {
        return 0;
    }

    /** The uid of the period at windowIndex, where playback starts. */
    public Object periodPosition(ListTimeline timeline, int windowIndex, long positionMs) {
        return windowIndex == -1 ? PlaybackState.NO_PERIOD : timeline.uids[windowIndex];
    }

    public PlaybackState maskTimeline(PlaybackState info, ListTimeline timeline, Object periodUid) {
        return new PlaybackState(timeline, new PlaybackState.PeriodId(periodUid), info.state, info.playWhenReady, info.error);
    }

    /** Sets the state, telling the listeners when the playback state changed. */
    public void updatePlaybackInfo(PlaybackState info, int timelineReason, int playWhenReadyReason,
            boolean positionDiscontinuity, int discontinuityReason, long positionUs) {
        int previous = playbackInfo.state;
        playbackInfo = info;
        if (info.state != previous) {
            for (Playback.Listener listener : listeners) {
                listener.onPlaybackStateChanged(info.state);
            }
        }
    }

    /** Back to idle with the error, then onPlayerError. */
    void fail(PlayerError error) {
        updatePlaybackInfo(playbackInfo.withError(error).withState(1), 0, 0, false, 0, 0);
        for (Playback.Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
