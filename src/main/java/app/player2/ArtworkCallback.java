/*
 * Takes a loaded bitmap for the radio panel, shows it in the artwork view, blurs a copy into the
 * panel background, and then signals the caller. RadioPanel.updateInfo creates one of these for
 * each artwork load and passes its own completion callback through it.
 */
package app.player2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.radio.RadioActivity;

import app.common.Callback;
import app.common.Task;

import blur.BlurParams;
import blur.BlurUtils;

import xtvapps.radiox.android.R;

public final class ArtworkCallback extends Task {
    public final Callback onDone;
    public final RadioPanel panel;
    public final ImageView artwork;

    // shows the artwork and a blurred copy of it as the panel background
    @Override
    public final void onBitmap(Bitmap bitmap) {
        this.artwork.setImageBitmap(bitmap);
        ImageView imgBackground = (ImageView) this.panel.findView(R.id.panel_radio_background);
        Context context = this.panel.activity;
        Resources resources = context.getResources();
        BlurParams params = new BlurParams();
        // The blur uses radius 6 and the source bitmap's own width and height.
        params.radius = 6;
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        Bitmap blurBmp = BlurUtils.blur(imgBackground.getContext(), bitmap, params);
        imgBackground.setImageDrawable(new BitmapDrawable(resources,blurBmp));
        // onDone is optional, and it runs only after both the sharp image and the blurred image
        // are set.
        if (this.onDone != null) {
            this.onDone.call();
        }
    }

    public ArtworkCallback(RadioPanel panel, ImageView imageView, Callback radioCallback) {
        this.panel = panel;
        this.artwork = imageView;
        this.onDone = radioCallback;
    }
}
