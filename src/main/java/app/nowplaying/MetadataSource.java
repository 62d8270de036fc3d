/*
 * Per-station now-playing lookup: fetchCurrent may give null, and close ends any work the source
 * keeps running.
 */
package app.nowplaying;

import java.io.IOException;

import app.model.StationInfo;

public interface MetadataSource {
    StationInfo fetchCurrent() throws IOException;
    void close();
}
