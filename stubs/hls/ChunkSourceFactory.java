/* Stand-in for the renamed media engine that MediaPlayerManager is written against: where HLS playlists and segments are fetched from. */
package hls;

import upstream.HttpSource;

public final class ChunkSourceFactory {
    /** Opens the playlist and its segments. */
    public final HttpSource.Factory dataSource;

    public ChunkSourceFactory(HttpSource.Factory dataSource) {
        this.dataSource = dataSource;
    }
}
