/* Stand-in for the renamed media engine that MediaPlayerManager is written against: a progressive stream with ICY metadata. */
package source;

import core.MediaSpec;

import adapters.ExtractorAdapterFactory;

import drm.DrmManager;

import icy.IcyHeaderEntry;
import icy.IcyInfoEntry;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import metadata.MetadataBundle;

import upstream.ErrorPolicy;
import upstream.HttpSource;

public final class ProgressiveSource extends BaseSource {
    public final HttpSource.Factory dataSource;

    public ProgressiveSource(MediaSpec mediaItem, HttpSource.Factory dataSource, ExtractorAdapterFactory extractors,
            DrmManager drmManager, ErrorPolicy errorPolicy, int checkIntervalBytes) {
        super(mediaItem);
        this.dataSource = dataSource;
    }

    @Override
    public void load(Output output) throws IOException {
        read(dataSource.open(mediaItem.properties.uri.toString()), output);
    }

    /**
     * Hands what connection answers to output until it ends or output is canceled: the audio bytes,
     * and the ICY headers and titles when the reply has them (an HLS segment has none).
     */
    public static void read(HttpURLConnection connection, Output output) throws IOException {
        try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
            String name = connection.getHeaderField("icy-name");
            String genre = connection.getHeaderField("icy-genre");
            String url = connection.getHeaderField("icy-url");
            if (name != null || genre != null || url != null) {
                output.metadata(new MetadataBundle(new IcyHeaderEntry(name, genre, url)));
            }
            // With icy-metaint N, every N audio bytes are followed by a length byte L and L * 16
            // bytes of metadata.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            int untilMeta = metaInt;
            byte[] buffer = new byte[4096];
            while (!output.canceled()) {
                int read = in.read(buffer, 0, metaInt > 0 ? Math.min(buffer.length, untilMeta) : buffer.length);
                if (read < 0) {
                    return;
                }
                output.audio(buffer, read);
                untilMeta -= read;
                if (metaInt > 0 && untilMeta == 0) {
                    byte[] meta = new byte[in.readUnsignedByte() * 16];
                    in.readFully(meta);
                    String text = new String(meta, StandardCharsets.UTF_8);
                    String title = field(text, "StreamTitle");
                    if (title != null) {
                        output.metadata(new MetadataBundle(new IcyInfoEntry(title, field(text, "StreamUrl"))));
                    }
                    untilMeta = metaInt;
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The value of key='value'; in an ICY block, or null. */
    static String field(String text, String key) {
        int start = text.indexOf(key + "='");
        if (start < 0) {
            return null;
        }
        start += key.length() + 2;
        int end = text.indexOf("';", start);
        return text.substring(start, end < 0 ? Math.max(start, text.lastIndexOf('\'')) : end);
    }
}
