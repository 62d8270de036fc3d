/* Stand-in for the renamed media engine that MediaPlayerManager is written against: a media source. */
package source;

import java.io.IOException;

import metadata.MetadataBundle;

public interface Source {
    /** Where a loading source hands what it reads. */
    interface Output {
        boolean canceled();

        void audio(byte[] data, int length);

        void metadata(MetadataBundle metadata);
    }

    /** Reads the stream on the loading thread until it ends or output is canceled. */
    void load(Output output) throws IOException;
}
