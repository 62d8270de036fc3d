/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the player's state (1 idle, 2 buffering, 3 ready, 4 ended). */
package core;

import java.util.Collections;

import source.ShuffleOrder;

public final class PlaybackState {
    /** The period being played. */
    public static final class PeriodId {
        public final Object periodUid;

        public PeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }

    /** The uid of the period of an empty timeline. */
    public static final Object NO_PERIOD = new Object();
    public static final PlaybackState IDLE = new PlaybackState(
            new ListTimeline(Collections.emptyList(), new ShuffleOrder(0)), new PeriodId(NO_PERIOD), 1, false, null);

    public final ListTimeline timeline;
    public final PeriodId periodId;
    public final int state;
    public final boolean playWhenReady;
    public final PlayerError error;

    public PlaybackState(ListTimeline timeline, PeriodId periodId, int state, boolean playWhenReady, PlayerError error) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.state = state;
        this.playWhenReady = playWhenReady;
        this.error = error;
    }

    public PlaybackState withState(int state) {
        return new PlaybackState(timeline, periodId, state, playWhenReady, error);
    }

    public PlaybackState withError(PlayerError error) {
        return new PlaybackState(timeline, periodId, state, playWhenReady, error);
    }

    public PlaybackState withPlayWhenReady(boolean playWhenReady) {
        return new PlaybackState(timeline, periodId, state, playWhenReady, error);
    }
}
