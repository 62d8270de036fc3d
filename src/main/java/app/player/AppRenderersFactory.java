package app.player;

import android.content.Context;

import core.DefaultRenderers;

/**
 * Adds nothing to its parent; prepare sets extensionMode on it.
 */
public final class AppRenderersFactory extends DefaultRenderers {
    public AppRenderersFactory(Context context) {
        super(context);
    }
}
