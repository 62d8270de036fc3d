/* Stand-in for the renamed media engine that MediaPlayerManager is written against: loads the current source on a background thread. */
package core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import audio.TapProcessor;

import java.nio.ByteBuffer;
import java.util.List;

import metadata.MetadataBundle;
import metadata.MetadataListener;

import source.ShuffleOrder;
import source.Source;

import util.MessageHandler;
import util.SystemMessageHandler;

public final class PlayerInternal {
    /** Message 17: the new sources and the window to play (a live stream starts where it is). */
    public static final class SourceListUpdate {
        public final List<SourceList.Holder> holders;
        public final int windowIndex;

        public SourceListUpdate(List<SourceList.Holder> holders, ShuffleOrder shuffleOrder, int windowIndex, long positionUs) {
            this.holders = holders;
            this.windowIndex = windowIndex;
        }
    }

    /**
     * Reads one source: ready (3) on the first bytes, ended (4) at its end, onPlayerError when it
     * fails, all on the main thread. The bytes go to the taps from the loading thread.
     */
    final class Loader implements Runnable, Source.Output {
        final Source source;
        volatile boolean canceled;
        boolean started;

        Loader(Source source) {
            this.source = source;
        }

        @Override
        public void run() {
            try {
                source.load(this);
                post(() -> player.engine.updatePlaybackInfo(player.engine.playbackInfo.withState(4), 0, 0, false, 0, 0));
            } catch (Exception e) {
                post(() -> player.engine.fail(new PlayerError(e)));
            }
        }

        @Override
        public boolean canceled() {
            return canceled;
        }

        @Override
        public void audio(byte[] data, int length) {
            if (canceled) {
                return;
            }
            if (!started) {
                started = true;
                post(() -> player.engine.updatePlaybackInfo(player.engine.playbackInfo.withState(3), 0, 0, false, 0, 0));
            }
            for (TapProcessor tap : player.renderers.audioProcessors) {
                tap.queueInput(ByteBuffer.wrap(data, 0, length));
            }
        }

        @Override
        public void metadata(MetadataBundle metadata) {
            post(() -> {
                for (MetadataListener output : player.metadataOutputs) {
                    output.onMetadata(metadata);
                }
            });
        }

        /** Runs on the main thread unless this load was stopped or replaced meanwhile. */
        void post(Runnable runnable) {
            main.post(() -> {
                if (loader == this) {
                    runnable.run();
                }
            });
        }
    }

    public final StreamPlayer player;
    /** Handles the messages on the main thread: 17 replaces the sources and starts loading; 0 (prepare) has nothing left to do. */
    public final Handler main = new Handler(Looper.getMainLooper(), this::handleMessage);
    public final MessageHandler handler = new SystemMessageHandler(main);
    /** The current load, touched on the main thread only. */
    Loader loader;
    /** Set by the player's release: later messages are ignored. */
    boolean released;

    public PlayerInternal(StreamPlayer player) {
        this.player = player;
    }

    boolean handleMessage(Message message) {
        if (message.what == 17 && !released) {
            SourceListUpdate update = (SourceListUpdate) message.obj;
            stop();
            if (update.windowIndex != -1) {
                loader = new Loader(update.holders.get(update.windowIndex).maskingSource.source);
                Thread thread = new Thread(loader, "StreamPlayer:Loader");
                thread.setDaemon(true);
                thread.start();
            }
        }
        return true;
    }

    public void stop() {
        if (loader != null) {
            loader.canceled = true;
            loader = null;
        }
    }
}
