/*
 * Builds and drives one streaming player for the url field. prepare switches on the loading
 * indicators and builds the player when none exists. It then picks an HLS or progressive source
 * from the url, replaces the engine's source list with that one source and, when the engine is in
 * state 1, sends it the prepare message. PlaybackErrorListener, added to each built player, calls
 * retryPlayback on errors, and retryPlayback reposts prepare on the activity handler with a
 * growing delay for at most 7 attempts. release drops the player and zeroes the shared ring
 * buffer, so the next prepare builds a fresh player.
 */
package app.player;

import adapters.ExtractorAdapterFactory;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import app.util.HttpClient;

import core.BufferPolicy;
import core.ListTimeline;
import core.MediaSpec;
import core.PlaybackState;
import core.PlayerEngine;
import core.PlayerInternal;
import core.SeekPositionException;
import core.SourceList;
import core.StreamPlayer;
import core.TimeUnits;

import drm.DrmManager;
import drm.DrmManagers;

import extractor.ExtractorSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import playlist.FilteringParserFactory;
import playlist.ParserFactory;
import playlist.PlaylistTracker;

import app.radio.RadioActivity;
import app.radio.RadioActivity.ImageCallback;

import source.BaseSource;
import source.ProgressiveSource;
import source.Source;

import upstream.ByteAllocator;
import upstream.ErrorPolicy;
import upstream.HttpSource;

import util.Checks;
import util.Platform;
import util.SystemMessageHandler;

/**
 * Owns one StreamPlayer, built on the first prepare after a release and reused until the next
 * release. The static sink and listener are shared by every instance.
 */
public final class MediaPlayerManager {

    /**
     * Recreated by every constructor call. AppRenderersFactory reads it when prepare builds a
     * player, so the tap writes to whichever sink was current at that moment. The ring the sink
     * fills is static, so all instances share one buffer.
     */
    public static RingBufferSink sink;
    /**
     * When set, it must be an ImageCallback, because prepare and both listeners cast it to reach
     * the activity's loading views and stream metadata.
     */
    public static ImageListener listener;
    /**
     * Cleared by PlaybackErrorListener once the playback state reaches 3, and set again when an
     * error starts a new retry sequence. A delayed retry runs prepare only while this is true.
     */
    public boolean active = true;
    /**
     * Counts the attempts in the current retry sequence. Only PlaybackErrorListener resets it to
     * 0, when an error arrives while the owner is inactive.
     */
    public int retryCount;
    /**
     * Set to 3 by every prepare, and back to 1 by a release that finds a player.
     */
    public int state = 1;
    public Context context;
    /**
     * Must be set before prepare, which calls contains on it. A retry also compares it by
     * reference with the url captured when that retry was posted.
     */
    public String url = null;
    public StreamPlayer player;

    /**
     * Every call, including each retry, switches the indicators on and rebuilds the source. The
     * player and its listeners are created only when none exists.
     */
    public final void prepare() {
        if (MediaPlayerManager.listener != null) {
            RadioActivity activity = ((ImageCallback) MediaPlayerManager.listener).activity;
            activity.listPanel.loadingView.setIsLoading(true);
            activity.playerPanel.loadingView.setIsLoading(true);
        }
        this.state = 3;
        if (this.player == null) {
            // The five checks pass the same numbers the BufferPolicy constructor receives below,
            // each paired with its label: 1500 and 2000 against 0, 25000 against both 1500 and
            // 2000, and 50000 against 25000.
            BufferPolicy.checkAtLeast(1500, 0, "bufferForPlaybackMs", "0");
            BufferPolicy.checkAtLeast(2000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            BufferPolicy.checkAtLeast(25000, 1500, "minBufferMs", "bufferForPlaybackMs");
            BufferPolicy.checkAtLeast(25000, 2000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            BufferPolicy.checkAtLeast(50000, 25000, "maxBufferMs", "minBufferMs");
            ByteAllocator allocator = new ByteAllocator();
            BufferPolicy defaultLoadControl = new BufferPolicy(allocator, 25000, 50000, 1500, 2000);
            AppRenderersFactory renderersFactory = new AppRenderersFactory(this.context);
            renderersFactory.extensionMode = 2;
            StreamPlayer.Builder builder = new StreamPlayer.Builder(
                    this.context, renderersFactory);
            // The check rejects a builder that is already built. built is set before construction
            // so this builder can't be used twice.
            Checks.checkState(
                    !builder.built);
            builder.loadControl = defaultLoadControl;
            builder.built = true;
            StreamPlayer player = new StreamPlayer(builder);
            this.player = player;
            // One listener object goes into all six listener lists, so error and state callbacks
            // for this player all reach the same owner.
            PlaybackErrorListener errorListener = new PlaybackErrorListener(this);
            player.videoListeners.add(errorListener);
            player.audioListeners.add(errorListener);
            player.textOutputs.add(errorListener);
            player.metadataOutputs.add(errorListener);
            player.deviceListeners.add(errorListener);
            player.engine.addListener(errorListener);
            // The metadata listener is added once per player too, so retries don't stack them.
            PlayerListener metadataListener = new PlayerListener();
            player.metadataOutputs.add(metadataListener);
        }

        // A new HTTP factory is built on every prepare, with 8000 ms connect and read timeouts.
        HttpSource.Factory dataSourceFactory = new HttpSource.Factory();
        dataSourceFactory.connectTimeoutMs = 8000;
        dataSourceFactory.readTimeoutMs = 8000;
        dataSourceFactory.allowCrossProtocolRedirects = true; // Enable cross-protocol redirects
        BaseSource mediaSource;
        // Any url containing m3u8 anywhere, including in a query string, takes the HLS branch.
        // Every other url is played as a progressive stream.
        if (this.url.contains("m3u8")) {
            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(
                    dataSourceFactory);
            hlsMediaSourceFactory.useSessionKeys = false;
            MediaSpec.Builder itemBuilder = new MediaSpec.Builder();
            itemBuilder.uri = Uri.parse(this.url);
            MediaSpec mediaItem = itemBuilder.build();
            // Keys on the item take precedence, and when it has none the factory's keys are used.
            // Non-empty keys wrap the factory's parser in a FilteringParserFactory. When the keys
            // came from the factory, they are also copied onto a rebuilt item, so the item and the
            // playlist tracker get the same keys.
            List streamKeys = mediaItem.properties.streamKeys.isEmpty() ? hlsMediaSourceFactory.streamKeys : mediaItem.properties.streamKeys;
            ParserFactory playlistParserFactory;
            if (!streamKeys.isEmpty()) {
                playlistParserFactory = new FilteringParserFactory(hlsMediaSourceFactory.playlistParserFactory, streamKeys);
            } else {
                playlistParserFactory = hlsMediaSourceFactory.playlistParserFactory;
            }

            if (mediaItem.properties.streamKeys.isEmpty() && !streamKeys.isEmpty()) {
                MediaSpec.Builder rebuilt = mediaItem.buildUpon();
                rebuilt.streamKeys = Collections.unmodifiableList(new ArrayList<>(streamKeys));
                mediaItem = rebuilt.build();
            }

            // The DRM manager is taken from the factory's provider for the item as rebuilt above.
            DrmManager drmSessionManager = hlsMediaSourceFactory.drmSessionManagerProvider.get(mediaItem);
            mediaSource = new HlsMediaSource(mediaItem,
                    hlsMediaSourceFactory.hlsDataSourceFactory,
                    hlsMediaSourceFactory.extractorFactory,
                    hlsMediaSourceFactory.compositeSequenceableLoaderFactory,
                    drmSessionManager,
                    hlsMediaSourceFactory.loadErrorHandlingPolicy,
                    new PlaylistTracker(
                            hlsMediaSourceFactory.hlsDataSourceFactory,
                            hlsMediaSourceFactory.loadErrorHandlingPolicy,
                            playlistParserFactory),
                    hlsMediaSourceFactory.elapsedRealTimeOffsetMs,
                    hlsMediaSourceFactory.allowChunklessPreparation,
                    hlsMediaSourceFactory.useSessionKeys);
        } else {
            ExtractorSet extractorsFactory = new ExtractorSet();
            ExtractorAdapterFactory progressiveMediaExtractorFactory = new ExtractorAdapterFactory(6, extractorsFactory);
            ErrorPolicy loadErrorHandlingPolicy = new ErrorPolicy();
            MediaSpec.Builder itemBuilder = new MediaSpec.Builder();
            itemBuilder.uri = Uri.parse(this.url);
            MediaSpec mediaItem = itemBuilder.build();
            DrmManager drmSessionManager;
            // The source gets DrmManager.NONE when the item has no DRM config or when the SDK
            // level is below 18.
            if (mediaItem.properties.drmConfig == null || Platform.sdkInt < 18) {
                drmSessionManager = DrmManager.NONE;
            } else {
                drmSessionManager = DrmManagers.create(mediaItem.properties.drmConfig);
            }
            mediaSource = new ProgressiveSource(
                    mediaItem,
                    dataSourceFactory,
                    progressiveMediaExtractorFactory,
                    drmSessionManager,
                    loadErrorHandlingPolicy,
                    1048576);
        }

        // The steps below replace the engine's whole source list with this single source. Old
        // snapshots are removed from the last index down to 0 and the shuffle order shrinks by the
        // same count. Then one holder per new source is added and the order grows by that count.
        StreamPlayer player = this.player;
        player.verifyThread();
        PlayerEngine engine = player.engine;
        List sources = Collections.singletonList(mediaSource);
        engine.pendingAcks++;
        if (!engine.holderSnapshots.isEmpty()) {
            int size = engine.holderSnapshots.size();
            for (int index = size - 1; index >= 0; index--) {
                engine.holderSnapshots.remove(index);
            }
            engine.shuffleOrder = engine.shuffleOrder.cloneAndRemove(size);
        }
        ArrayList holders = new ArrayList();
        int index = 0;
        // One holder per source is inserted at the source's index, so the sources keep their list
        // order.
        while (index < sources.size()) {
            SourceList.Holder holder = new SourceList.Holder((Source) sources.get(index), engine.lazyPreparation);
            holders.add(holder);
            engine.holderSnapshots.add(index, new PlayerEngine.HolderSnapshot(holder.maskingSource.timeline, holder.uid));
            index++;
        }
        engine.shuffleOrder = engine.shuffleOrder.cloneAndInsert(holders.size());
        ListTimeline timeline = new ListTimeline(engine.holderSnapshots, engine.shuffleOrder);
        if (!timeline.isEmpty() && -1 >= timeline.windowCount) {
            throw new SeekPositionException();
        }
        int windowIndex = timeline.firstWindowIndex(false);
        PlaybackState maskedInfo = engine.maskTimeline(engine.playbackInfo, timeline, engine.periodPosition(timeline, windowIndex, TimeUnits.UNSET));
        int playbackState = maskedInfo.state;
        // The masked state is kept when there is no window or when the state is 1. Otherwise, a
        // window inside a non-empty timeline gives 2 and anything else gives 4. Example: one
        // source, window 0 of 1 windows, masked state 3 gives 2.
        if (windowIndex != -1 && playbackState != 1) {
            if (!timeline.isEmpty() && windowIndex < timeline.windowCount) {
                playbackState = 2;
            } else {
                playbackState = 4;
            }
        }
        PlaybackState updatedInfo = maskedInfo.withState(playbackState);
        long positionUs = TimeUnits.msToUs(TimeUnits.UNSET);
        PlayerInternal.SourceListUpdate update = new PlayerInternal.SourceListUpdate(holders, engine.shuffleOrder, windowIndex, positionUs);
        SystemMessageHandler systemHandler = (SystemMessageHandler) engine.internalPlayer.handler;
        // The holders, shuffle order, window and unset start position go to the internal player as
        // message 17. The public playback info is then updated to the masked state.
        systemHandler.obtain(17, update).send();
        engine.updatePlaybackInfo(updatedInfo, 0, 1, !engine.playbackInfo.periodId.periodUid.equals(updatedInfo.periodId.periodUid) && !engine.playbackInfo.timeline.isEmpty(),
                4, engine.currentPositionUs(updatedInfo));
        player.verifyThread();
        // Audio focus is requested twice: first with the current state and true, then with state 2
        // and the stored play-when-ready flag. A focus result of 1 passes 1 as
        // applyPlayWhenReady's second argument and any other result passes 2. In the second call,
        // 2 is passed only when the flag is also true.
        int focusCommand = player.audioFocus.updateAudioFocus(engine.playbackInfo.state, true);
        player.applyPlayWhenReady(focusCommand, focusCommand != 1 ? 2 : 1, true);
        player.verifyThread();
        boolean playWhenReady = engine.playbackInfo.playWhenReady;
        int playCommand = player.audioFocus.updateAudioFocus(2, playWhenReady);
        player.applyPlayWhenReady(playCommand, playWhenReady && playCommand != 1 ? 2 : 1, playWhenReady);
        PlaybackState info = engine.playbackInfo;
        // This block runs only when the engine is still in state 1. It clears the error, sets the
        // state to 4 for an empty timeline or 2 otherwise, and sends message 0.
        if (info.state == 1) {
            PlaybackState clearedInfo = info.withError(null);
            PlaybackState preparedInfo = clearedInfo.withState(clearedInfo.timeline.isEmpty() ? 4 : 2);
            engine.pendingAcks++;
            SystemMessageHandler.Pending pending = SystemMessageHandler.obtainPending();
            pending.message = systemHandler.handler.obtainMessage(0);
            pending.send();
            engine.updatePlaybackInfo(preparedInfo, 1, 1, false, 5, TimeUnits.UNSET);
        }
    }

    /**
     * Each call counts one attempt and posts prepare after (attempts before this one) × 4000 ms:
     * attempt 1 at 0 ms, attempt 3 at 8000 ms, attempt 7 at 24000 ms. From the 8th call on, the
     * attempt is only logged. When RadioActivity.instance is null nothing is posted, but the count
     * still rises.
     */
    public final void retryPlayback() {
        retryCount++;
        int previousAttempts = retryCount - 1;
        HttpClient.log("MediaPlayerManager", "Trying to recover (" + retryCount + "/" + 7 + ")");
        if (retryCount <= 7) {
            RadioActivity activity = RadioActivity.instance;
            if (activity != null) {
                String url = this.url;
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Checked when the delay ends, not when the retry is posted. An instance
                        // that has gone inactive, or whose url has been reassigned in the
                        // meantime, skips this attempt.
                        if (active && url == MediaPlayerManager.this.url) {
                            prepare();
                        }
                    }
                }, previousAttempts * 4000);
            }
        }
    }

    public final void release() {
        StreamPlayer player = this.player;
        // Only acts when a player exists. The ring buffer is zeroed, state returns to 1, and the
        // next prepare builds a new player.
        if (player != null) {
            player.release();
            this.player = null;
            MediaPlayerManager.sink.getClass();
            // ringBuffer is static, so this zeroes the bytes that every RingBufferSink shares.
            Arrays.fill(RingBufferSink.ringBuffer, (byte) 0);
            this.state = 1;
        }
    }

    /**
     * Each new manager installs a fresh sink, replacing the one other instances see. The ring
     * itself is static and is not reset here.
     */
    public MediaPlayerManager() {
        MediaPlayerManager.sink = new RingBufferSink();
    }
}
