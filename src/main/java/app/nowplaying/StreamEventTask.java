package app.nowplaying;

import android.util.Log;

import androidx.activity.d_2;

/**
 * Hands each event-stream message to the owner. A null message closes the owner, so its next fetch
 * reopens the stream.
 */
public final class StreamEventTask extends d_2 {

    public final CuePointSource owner;

    public StreamEventTask(CuePointSource owner) {
        super(5);
        this.owner = owner;
    }

    @Override
    public void q(Object result) {
        String text = (String) result;
        owner.pendingEvent = text;
        int i = CuePointSource.STATE_IDLE;
        Log.d("l", "event: " + text);
        if (text == null) {
            owner.close();
        }
    }
}
