/* Stand-in for the renamed media engine that MediaPlayerManager is written against: the renderers' factory, which holds the audio taps. */
package core;

import android.content.Context;

import audio.TapProcessor;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderers {
    public int extensionMode;
    /** Each gets every audio byte the player reads. */
    public final List<TapProcessor> audioProcessors = new ArrayList<>();

    public DefaultRenderers(Context context) {
    }
}
