/*
 * Off the main thread, starts stream url resolution for a station only if it is still the
 * activity's current station when the background work runs.
 */
package app.radio;

import app.common.BackgroundTask;
import app.model.Station;

public final class StationChangeTask extends BackgroundTask {

	public final RadioActivity activity;
	public final Station station;

	public StationChangeTask(RadioActivity activity, Station station) {
		this.activity = activity;
		this.station = station;
	}

	@Override
    public final void doInBackground() {
	    Station current = activity.currentStation;
	    if(current != station) return;
		StreamUrlTask task = new StreamUrlTask(activity, station);
		task.execute();
    }
}
