/*
 * Switches now-playing metadata fetching to a station. It does nothing unless the station is still
 * the activity's current one. Otherwise, if the registry's previous request was a different
 * station, it closes the metadata sources registered for that station. It then records the new
 * request and starts a FetchTask that reports to the given callback.
 */
package app.radio;

import android.util.Log;

import app.common.Task;
import app.model.Station;
import app.nowplaying.FetchTask;
import app.nowplaying.MetadataSource;
import app.nowplaying.SourceRegistry;

import java.util.List;

public final class SourceSwitchTask implements Runnable {

    public final RadioActivity activity;
    public final Station station;
    public final Task callback;

    @Override
    public final void run() {
        // This is a reference comparison, so a run for any station other than the exact current
        // object is skipped.
        if (activity.currentStation != station){
            return;
        }

        SourceRegistry registry = activity.sourceRegistry;

        Station currentRequest = registry.currentRequest;
        if (currentRequest != null && !currentRequest.equals(station)) {
            Log.d("SourceSwitchTask", "close source for old radio:" + registry.currentRequest.code + " new:" + station.code);
            List<MetadataSource> sources = registry.sourcesByStation.get(registry.currentRequest.code);
            if (sources != null) {
                for (MetadataSource source : sources) {
                    source.close();
                }
                // The stored result is cleared only when sources for the old station were found
                // and closed.
                registry.currentResult = null;
            }

        }
        registry.currentRequest = station;
        FetchTask fetchTask = new FetchTask(registry, station, callback);
        fetchTask.execute();
    }

    public SourceSwitchTask(RadioActivity activity, Station station, MetadataRefreshTask callback) {
        this.activity = activity;
        this.station = station;
        this.callback = callback;
    }
}
