/* Stand-in for the renamed media engine that MediaPlayerManager is written against: HlsMediaSource reloads its playlist itself. */
package playlist;

import hls.ChunkSourceFactory;
import upstream.ErrorPolicy;

public final class PlaylistTracker {
    public PlaylistTracker(ChunkSourceFactory dataSource, ErrorPolicy errorPolicy, ParserFactory parser) {
    }
}
