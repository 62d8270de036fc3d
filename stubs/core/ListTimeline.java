/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the timeline of the playlist, one window per source. */
package core;

import java.util.List;

import source.ShuffleOrder;

public final class ListTimeline {
    public final int windowCount;
    /** The period uid of each window. */
    public final Object[] uids;

    public ListTimeline(List<PlayerEngine.HolderSnapshot> snapshots, ShuffleOrder shuffleOrder) {
        windowCount = snapshots.size();
        uids = new Object[windowCount];
        for (int i = 0; i < windowCount; i++) {
            uids[i] = snapshots.get(i).uid;
        }
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }

    /** The stand-in never shuffles: the first window is 0, or -1 when empty. */
    public int firstWindowIndex(boolean shuffle) {
        return isEmpty() ? -1 : 0;
    }
}
