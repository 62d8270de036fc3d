/*
 * Polls now-playing info for one station. A result is shown only while refreshScheduled is set and
 * the station is still current. After showing it, the task posts the next poll 15 seconds later
 * through SourceSwitchTask, with a fresh instance of itself as the callback.
 */
package app.radio;

import app.common.Task;
import app.model.Station;
import app.model.StationInfo;

public final class MetadataRefreshTask extends Task {
    public final RadioActivity activity;
    public final Station station;

    public MetadataRefreshTask(RadioActivity activity, Station station) {
        this.activity = activity;
        this.station = station;
    }

    @Override
    public final void onResult(Object result) {
        StationInfo metadata = (StationInfo) result;
	    // Clearing refreshScheduled, as onPause does, or switching stations ends this polling
	    // chain here, because no further poll gets posted.
	    if(!activity.refreshScheduled || activity.currentStation != station) return;
        activity.showMetadata(metadata);
        // poll again while the same station is still playing
        MetadataRefreshTask callback = new MetadataRefreshTask(activity, station);
        Runnable task = new SourceSwitchTask(activity, station, callback);
        activity.handler.postDelayed(task, 15000);
    }
}
