/*
 * Runs one MediaSessionCompat whose callback turns transport commands into MediaPlayerManager
 * calls and mirrors each change into the session's playback state, metadata and notification.
 * onPlayFromMediaId only stores the url and onPlay hands it to the player, so the media id must
 * come first. Skip commands go to the running RadioActivity. setMetadata and setState both end in
 * showNotification, which moves the service in or out of the foreground by the last state.
 */
package xtvapps.radiox.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.ArrayList;
import java.util.List;

import app.media.MediaNotificationFactory;
import app.player.MediaPlayerManager;
import app.radio.RadioActivity;

import notification.NotificationBuilder;

/**
 * The media service RadioActivity's browser connects to: one session whose transport controls
 * play the stream url through MediaPlayerManager, and the media notification that follows it.
 */
public final class RadioXBackgroundAudioService extends MediaBrowserServiceCompat {

    /**
     * Shared by startForeground and notify, so the playing and the paused notification replace
     * each other instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    public MediaSessionCompat session;
    public MediaPlayerManager player;
    public String url;
    /**
     * Set from the extras of the last onPlayFromMediaId that had any; setState reads it to offer
     * the skip actions.
     */
    public boolean canSkipNextPrev;
    /**
     * The last state given to setState; showNotification treats only STATE_PLAYING as playing.
     */
    public int state = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerManager();
        player.context = this;
        session = new MediaSessionCompat(this, "radio");
        session.setCallback(callback);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // A package without a launcher intent gets no session activity, and the rest of the setup
        // goes on.
        if (launch != null) {
            session.setSessionActivity(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        session.setActive(true);
        setSessionToken(session.getSessionToken());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // media-button intents from the notification (MediaButtonReceiver) reach the session here
        MediaButtonReceiver.handleIntent(session, intent);
        // The system does not restart the service by itself after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client, whatever its package or hints, gets the same root.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The tree is always empty, so a browser of this service lists nothing.
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    public final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // the url plays on the next onPlay; the first call (no extras, which arrive as an empty bundle) only keeps it
            url = mediaId;
            if (extras == null || extras.isEmpty()) return;
            // A missing flag reads as false, which hides the skip actions at the next setState.
            canSkipNextPrev = extras.getBoolean("canSkipNextPrev");
            setMetadata(extras);
        }

        @Override
        public void onPlay() {
            // Play always starts from the last stored url; because pause and stop release the
            // player, resuming prepares the stream anew.
            player.url = url;
            player.prepare();
            setState(PlaybackStateCompat.STATE_PLAYING);
        }

        @Override
        public void onPause() {
            player.release();
            setState(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onStop() {
            player.release();
            setState(PlaybackStateCompat.STATE_STOPPED);
        }

        @Override
        public void onSkipToNext() {
            RadioActivity activity = RadioActivity.instance;
            // The index is changed in place before selectStation reads it, so station 4 becomes 5
            // and the activity keeps 5; RadioActivity.instance must be set.
            activity.selectStation(++activity.stationIndex);
        }

        @Override
        public void onSkipToPrevious() {
            RadioActivity activity = RadioActivity.instance;
            // Same as next, but decrementing: station 4 becomes 3.
            activity.selectStation(--activity.stationIndex);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // IconCallback: the now-playing title, subtitle and icon
            if ("action_metadata".equals(action) && extras != null) setMetadata(extras);
        }
    };

    public final void setMetadata(Bundle extras) {
        // The subtitle is stored as the artist and the icon as album art; a missing key leaves
        // that field null.
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, extras.getString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, extras.getString("subtitle"))
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, (Bitmap) extras.getParcelable("icon"))
                .build());
        showNotification();
    }

    public final void setState(int state) {
        this.state = state;
        // The first five actions are offered in every state; skip is added only when the last
        // extras allowed it.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        if (canSkipNextPrev) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
        showNotification();
    }

    /** Foreground while playing; otherwise the notification stays, but the service may stop. */
    public final void showNotification() {
        // When the factory returns null, nothing is posted and the foreground status is left as it
        // was.
        NotificationBuilder builder = MediaNotificationFactory.createNotificationBuilder(this, null, session);
        if (builder == null) return;
        boolean playing = state == PlaybackStateCompat.STATE_PLAYING;
        Notification notification = builder.build(session.getSessionToken(), playing);
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // false keeps the notification up; notify with the same id then replaces it with the
            // paused or stopped version.
            stopForeground(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }
}
