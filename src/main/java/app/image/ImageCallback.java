package app.image;

import android.graphics.Bitmap;

import androidx.activity.d_2;

/**
 * Puts the loaded bitmap into the loader's view, unless the view was since asked for another url.
 */
public final class ImageCallback extends d_2 {
    public final ImageLoader loader;

    @Override
    public final void r(Bitmap bitmap) {
        ImageLoader loader = this.loader;
        if (loader.url.equals(loader.view.getTag())) {
            loader.view.setImageBitmap(bitmap);
        }
    }

    public ImageCallback(ImageLoader loader) {
        super(3);
        this.loader = loader;
    }
}
