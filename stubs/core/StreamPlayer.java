/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the player and its outputs. */
package core;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import audio.AudioEventListener;

import device.DeviceEventListener;

import java.util.ArrayList;
import java.util.List;

import metadata.MetadataListener;

import text.CueListener;

import video.VideoEventListener;

public final class StreamPlayer {
    public static final class Builder {
        public final DefaultRenderers renderers;
        public BufferPolicy loadControl;
        public boolean built;

        public Builder(Context context, DefaultRenderers renderers) {
            this.renderers = renderers;
        }
    }

    public final DefaultRenderers renderers;
    public final List<VideoEventListener> videoListeners = new ArrayList<>();
    public final List<AudioEventListener> audioListeners = new ArrayList<>();
    public final List<CueListener> textOutputs = new ArrayList<>();
    public final List<MetadataListener> metadataOutputs = new ArrayList<>();
    public final List<DeviceEventListener> deviceListeners = new ArrayList<>();
    public final FocusManager audioFocus = new FocusManager();
    public final PlayerEngine engine;

    public StreamPlayer(Builder builder) {
        renderers = builder.renderers;
        engine = new PlayerEngine(this);
    }

    /** The player is meant for the main thread; other threads get a warning. */
    public void verifyThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w("StreamPlayer", "Player accessed off the main thread");
        }
    }

    /** The stand-in takes no focus (command is always 1): playWhenReady is kept as given. */
    public void applyPlayWhenReady(int command, int reason, boolean playWhenReady) {
        engine.playbackInfo = engine.playbackInfo.withPlayWhenReady(playWhenReady && command != -1);
    }

    /** Stops loading and goes idle without telling the listeners; a released player loads nothing again. */
    public void release() {
        engine.internalPlayer.stop();
        engine.internalPlayer.released = true;
        engine.playbackInfo = engine.playbackInfo.withState(1);
    }
}
