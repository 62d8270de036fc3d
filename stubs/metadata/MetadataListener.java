/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the metadata outputs. */
package metadata;

public interface MetadataListener {
    /** Called on the main thread with each metadata block the stream carries. */
    void onMetadata(MetadataBundle metadata);
}
