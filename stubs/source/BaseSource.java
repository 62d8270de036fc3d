/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the base of the sources, holding the item. */
package source;

import core.MediaSpec;

public abstract class BaseSource implements Source {
    public final MediaSpec mediaItem;

    protected BaseSource(MediaSpec mediaItem) {
        this.mediaItem = mediaItem;
    }
}
