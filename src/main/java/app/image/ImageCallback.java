package app.image;

import android.graphics.Bitmap;

import app.common.Task;

/**
 * Puts the loaded bitmap into the loader's view, unless the view was since asked for another url.
 */
public final class ImageCallback extends Task {
    public final ImageLoader loader;

    @Override
    public final void onBitmap(Bitmap bitmap) {
        if (loader.url.equals(loader.view.getTag())) {
            loader.view.setImageBitmap(bitmap);
        }
    }

    public ImageCallback(ImageLoader loader) {
        this.loader = loader;
    }
}
