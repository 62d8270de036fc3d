package app.radio;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import app.common.Task;
import app.model.StationInfo;

/**
 * Delivers a loaded station icon to the media session. The bitmap is added to the prepared
 * metadata extras, which are sent as the action_metadata custom action through the activity's
 * media controller.
 */
public final class IconCallback extends Task {
    public final RadioActivity activity;
    public final Bundle extras;
    public final StationInfo info;

    @Override
    public final void onBitmap(Bitmap bitmap) {
        // This identity check drops icons that arrive after the activity has moved on to other
        // metadata.
        if (this.info == activity.metadata) {
            this.extras.putParcelable("icon", bitmap);
            MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(activity).getTransportControls();
            controls.sendCustomAction("action_metadata", this.extras);

        }

    }


    public IconCallback(RadioActivity activity, StationInfo info, Bundle extras) {
        this.activity = activity;
        this.info = info;
        this.extras = extras;
    }
}
