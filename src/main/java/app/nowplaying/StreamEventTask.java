/*
 * Passes each event text from the stream to its CuePointSource as pendingEvent; a null text closes
 * the source, so its next fetch reopens the stream.
 */
package app.nowplaying;

import android.util.Log;

import app.common.Task;

public final class StreamEventTask extends Task {

    public final CuePointSource owner;

    public StreamEventTask(CuePointSource owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result) {
        String text = (String) result;
        owner.pendingEvent = text;
        Log.d("StreamEventTask", "event: " + text);
        if (text == null) {
            owner.close();
        }
    }
}
