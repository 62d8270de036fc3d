package app.player;

import android.content.Context;

import audio.TapProcessor;

import core.DefaultRenderers;

/**
 * Adds the audio tap that hands the played bytes to MediaPlayerManager.sink; prepare sets
 * extensionMode on it.
 */
public final class AppRenderersFactory extends DefaultRenderers {
    public AppRenderersFactory(Context context) {
        super(context);
        audioProcessors.add(new TapProcessor(MediaPlayerManager.sink));
    }
}
