/*
 * Performs one now-playing lookup for a station as a Task: work tries the station's sources in
 * registry order and stores the outcome in registry.currentResult, and onDone passes it to the
 * listener. Both steps compare registry.currentRequest with the station by reference, so a lookup
 * overtaken by another station neither fetches nor reports.
 */
package app.nowplaying;

import app.common.Task;

import java.io.IOException;
import java.util.List;

import app.model.Station;
import app.model.StationInfo;

public final class FetchTask extends Task {

    public final SourceRegistry registry;
    public final Station key;
    public final Task listener;

    public FetchTask(SourceRegistry registry, Station key, Task listener) {
        this.registry = registry;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public Object work() throws IOException {
        if (registry.currentRequest != key) {
            return null;
        }
        List<MetadataSource> sources = registry.sourcesByStation.get(registry.currentRequest.code);
        if (sources != null) {
            for (MetadataSource source : sources) {
                // A failing source is logged and the next one tried; when every source returns
                // null, null is returned.
                try {
                    registry.currentResult = source.fetchCurrent();
                    if (registry.currentResult != null) {
                        return registry.currentResult;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Codes without a list use the fallback alone, and its exceptions are not caught here.
            registry.currentResult = registry.fallbackSource.fetchCurrent();
        }
        return registry.currentResult;
    }

    @Override
    public void onDone(Object result) {
        StationInfo info = (StationInfo) result;
        if (registry.currentRequest == key) {
            listener.onResult(info);
        }
    }
}
