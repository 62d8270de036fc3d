package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.common.Task;

import java.io.IOException;

import app.util.HttpClient;

/**
 * Loads an image off the main thread: the callback's transform() changes the decoded bitmap there,
 * its onBitmap() gets the result on the main thread. A failed fetch or decode reaches neither.
 */
public final class ImageLoader {
    public final ImageView view;
    public String url;

    public ImageLoader(Context context) {
        this(context, null);
    }

    // the context its callers pass is not used
    public ImageLoader(Context context, ImageView view) {
        this.view = view;
    }

    public final void load(String url, Task callback) {
        this.url = url;
        // the view remembers the last url asked for it (ImageCallback)
        if (view != null) {
            view.setTag(url);
        }
        new LoadTask(url, callback).execute();
    }

    private static final class LoadTask extends Task {
        private final String url;
        private final Task callback;

        LoadTask(String url, Task callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public Object work() throws IOException {
            byte[] data = HttpClient.get(url);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return callback.transform(bitmap);
        }

        @Override
        public void onDone(Object result) {
            callback.onBitmap((Bitmap) result);
        }
    }
}
