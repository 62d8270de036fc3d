package intents;

import android.app.PendingIntent;
import android.content.Context;

import androidx.media.session.MediaButtonReceiver;

/**
 * PendingIntents that send a media-button event for a PlaybackStateCompat action to the app's
 * MediaButtonReceiver, which hands it to the media service's session.
 */
public final class NotificationIntents {

    public static PendingIntent create(Context context, long action) {
        return MediaButtonReceiver.buildMediaButtonPendingIntent(context, action);
    }
}
