/*
 * Builds a notification builder for the track currently held by a media session. It reads the
 * session controller's metadata and returns null when there is none, so callers must handle that.
 * On API 26 and later it first creates a low-importance channel, at most once per process. It then
 * copies the title, subtitle and artwork into the builder, shrinking oversized artwork on releases
 * before API 27, and attaches the session's activity intent and a delete intent.
 */
package app.media;

import app.util.StringUtils;
import app.util.HttpClient;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import notification.NotificationBuilder;

import intents.NotificationIntents;

import app.radio.RadioActivity;

import xtvapps.radiox.android.R;

public final class MediaNotificationFactory {

    /**
     * Process-wide flag shared by every call; it is set before createNotificationChannel runs, so
     * a creation that throws is not retried.
     */
    public static boolean channelCreated;

    public static NotificationBuilder createNotificationBuilder(Context context, HttpClient httpClient, MediaSessionCompat mediaSessionCompat) {

        MediaMetadataCompat metadata = mediaSessionCompat.getController().getMetadata();
        if (metadata==null)
            return null;


        // Reads the app name through the static RadioActivity.instance rather than the passed
        // context, so that instance must be set before this is called.
        String sessionTitle = RadioActivity.instance.getString(R.string.app_name);

        // create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelCreated) {
            channelCreated = true; // only attempt to create it once
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelDescription = StringUtils.concat(sessionTitle, " Info"); // user-visible description for the channel.
            // This channel id must match the channelId assigned to the builder below.
            NotificationChannel channel = new NotificationChannel("RadioX", sessionTitle, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(channelDescription);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // populate the notification

        MediaDescriptionCompat description = metadata.getDescription();

        Log.d("MD", StringUtils.startBuilder("title: ").append(description.getTitle()).toString());
        Log.d("MD", "getSubtitle: "+description.getSubtitle());

        NotificationBuilder notificationBuilder = new NotificationBuilder(context);

        notificationBuilder.title = NotificationBuilder.prepareText(description.getTitle());
        notificationBuilder.subtitle = NotificationBuilder.prepareText(description.getSubtitle());

        Bitmap largeIcon = description.getIconBitmap();
        // older releases don't scale large icons themselves
        if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Resources res = notificationBuilder.context.getResources();
            int maxWidth = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = res.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                // Fits the icon inside the box while keeping its aspect ratio; Math.max(1, ...)
                // avoids dividing by zero. For example, a 512x256 icon with a 256x256 limit gives
                // min(0.5, 1.0) = 0.5, so it becomes 256x128.
                double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                        (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                // Math.ceil rounds each side up, so a scaled side never drops to zero.
                largeIcon = Bitmap.createScaledBitmap(largeIcon,
                        (int) Math.ceil(largeIcon.getWidth() * scale),
                        (int) Math.ceil(largeIcon.getHeight() * scale), /* filter= */ true);
            }
        }

        notificationBuilder.largeIcon = largeIcon;

        // Tapping the notification sends the activity intent the session registered; this is null
        // if the session never set one.
        PendingIntent contentIntent = mediaSessionCompat.getController().getSessionActivity();
        notificationBuilder.contentIntent = contentIntent;


        // The system sends this intent when the user dismisses the notification.
        notificationBuilder.notification.deleteIntent = NotificationIntents.create(context, 1L);

        notificationBuilder.importance = NotificationManager.IMPORTANCE_MIN;
        notificationBuilder.channelId = "RadioX";


        return notificationBuilder;

    }
}
