/* Stand-in for the renamed media engine that MediaPlayerManager is written against: an HLS stream, its segments fetched in playlist order. */
package com.google.android.exoplayer2.source.hls;

import app.util.HttpClient;

import core.MediaSpec;

import drm.DrmManager;
import drm.DrmManagers;

import hls.ChunkExtractorFactory;
import hls.ChunkSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import playlist.DefaultParserFactory;
import playlist.PlaylistTracker;

import source.BaseSource;
import source.ProgressiveSource;

import tracking.TrackerFactory;

import upstream.ErrorPolicy;
import upstream.HttpSource;

/**
 * Streams an HLS playlist's segments in order through ProgressiveSource.read, reloading a live
 * playlist until its end tag or cancellation.
 */
public final class HlsMediaSource extends BaseSource {
    public static final class Factory {
        public final ChunkSourceFactory hlsDataSourceFactory;
        public final ChunkExtractorFactory extractorFactory = new ChunkExtractorFactory();
        public final DefaultParserFactory playlistParserFactory = new DefaultParserFactory();
        public final TrackerFactory playlistTrackerFactory = new TrackerFactory();
        public HttpClient compositeSequenceableLoaderFactory;
        public final DrmManagers drmSessionManagerProvider = new DrmManagers();
        public final ErrorPolicy loadErrorHandlingPolicy = new ErrorPolicy();
        public boolean allowChunklessPreparation;
        public boolean useSessionKeys;
        /** Stream keys kept by the playlist parser; none. */
        public final List streamKeys = Collections.emptyList();
        public long elapsedRealTimeOffsetMs;

        public Factory(HttpSource.Factory dataSource) {
            this.hlsDataSourceFactory = new ChunkSourceFactory(dataSource);
        }
    }

    public final HttpSource.Factory dataSource;

    /**
     * Keeps only the HTTP factory; the other arguments are ignored, unlike ExoPlayer, where they
     * shape loading.
     */
    public HlsMediaSource(MediaSpec mediaItem, ChunkSourceFactory dataSource, ChunkExtractorFactory extractors,
            HttpClient compositeSequenceableLoaderFactory, DrmManager drmManager, ErrorPolicy errorPolicy,
            PlaylistTracker tracker, long elapsedRealTimeOffsetMs, boolean allowChunklessPreparation,
            boolean useSessionKeys) {
        super(mediaItem);
        this.dataSource = dataSource.dataSource;
    }

    /**
     * Fetches the playlist, then each segment not yet fetched; a live playlist (no #EXT-X-ENDLIST)
     * is fetched again after its target duration.
     */
    @Override
    public void load(Output output) throws IOException {
        String playlistUrl = mediaItem.properties.uri.toString();
        Set<String> fetched = new HashSet<>();
        while (!output.canceled()) {
            HttpURLConnection connection = dataSource.open(playlistUrl);
            String playlist;
            try (InputStream in = connection.getInputStream()) {
                playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
            Set<String> uris = new HashSet<>();
            int targetDuration = 2;
            // Tags other than the target duration, #EXT-X-KEY included, are skipped, so encrypted
            // segments go on undecrypted, unlike ExoPlayer, which decrypts AES-128 segments.
            for (String line : playlist.split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    targetDuration = Integer.parseInt(line.substring(22).trim());
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    String uri = new URL(new URL(playlistUrl), line).toString();
                    uris.add(uri);
                    if (!fetched.contains(uri) && !output.canceled()) {
                        ProgressiveSource.read(dataSource.open(uri), output);
                    }
                }
            }
            fetched = uris;
            if (playlist.contains("#EXT-X-ENDLIST")) {
                return;
            }
            try {
                Thread.sleep(targetDuration * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
