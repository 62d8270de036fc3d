/*
 * Holds the media notification's content in public fields that a caller fills, and build() turns
 * them into a MediaStyle notification tied to a session token. The single button's PendingIntent
 * comes from NotificationIntents, so a tap arrives as a media-button event. The delete intent
 * rides in a bare Notification until build copies it.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import intents.NotificationIntents;

import xtvapps.radiox.android.R;

/**
 * The fields of the media notification, filled by MediaNotificationFactory; build() makes the
 * Notification the media service shows.
 */
public final class NotificationBuilder {

    public final Context context;
    public CharSequence title;
    public CharSequence subtitle;
    public Bitmap largeIcon;
    public PendingIntent contentIntent;
    /** Carries the deleteIntent until build(). */
    public final Notification notification = new Notification();
    public int importance;
    /**
     * The channel passed to NotificationCompat.Builder, which is where the notification is posted
     * on API 26 and above.
     */
    public String channelId;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    /**
     * Null becomes an empty string and other text is trimmed, so "  News 24 " gives "News 24";
     * build does not call it, so the fields hold whatever callers stored.
     */
    public static CharSequence prepareText(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    /** A MediaStyle notification for the session, with one play or pause button. */
    public Notification build(MediaSessionCompat.Token token, boolean playing) {
        // The button offers the opposite of the current state: pause while playing, play
        // otherwise.
        NotificationCompat.Action action = playing
                ? new NotificationCompat.Action(R.drawable.ic_pause, "Pause", NotificationIntents.create(context, PlaybackStateCompat.ACTION_PAUSE))
                : new NotificationCompat.Action(R.drawable.ic_play, "Play", NotificationIntents.create(context, PlaybackStateCompat.ACTION_PLAY));
        // Index 0 is the one action added below, so the compact view shows that button.
        MediaStyle style = new MediaStyle()
                .setMediaSession(token)
                .setShowActionsInCompactView(0);
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                // importance 1..5 (min..max) maps to priority -2..2 below API 26
                .setPriority(importance - 3)
                .addAction(action)
                .setStyle(style)
                .build();
    }
}
