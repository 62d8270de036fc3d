/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the metadata of one moment of the stream. */
package metadata;

public final class MetadataBundle {
    /** One piece of metadata. */
    public interface Entry {
    }

    public final Entry[] entries;

    public MetadataBundle(Entry... entries) {
        this.entries = entries;
    }
}
