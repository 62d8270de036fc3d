package app.radio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import app.common.Task;
import app.model.Station;

public final class IconLoadTask extends Task {

	public final RadioActivity activity;
	public final Station station;
	public final Bundle extras;

	public IconLoadTask(RadioActivity activity, Station station, Bundle extras) {
		this.activity = activity;
		this.station = station;
		this.extras = extras;
	}

	@Override
	public final Bitmap transform(Bitmap src) {
		// A bitmap whose width or height is zero is returned unchanged.
		if(src == null) return null;
		Bitmap result = src;
		int w = src.getWidth();
		int h = src.getHeight();
		if(w*h != 0) {
			float ratio = (float) w/(float) h;
			// icons that are not roughly square are cropped to a centered square
			if(ratio < 0.95F || ratio >= 1.05F) {
				int size = ratio > 1? h : w;
				Rect fullCrop = new Rect((w-size)/2, (h-size)/2,
						(w-size)/2 + size, (h-size)/2 + size);
				Rect fullSize = new Rect(0, 0, size, size);
				result = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
				Canvas c = new Canvas(result);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				c.drawBitmap(src, fullCrop, fullSize, paint);
				// The source is recycled only here, once a copy has been drawn.
				src.recycle();
			}
		}
		return result;
	}

	@Override
	public final void onBitmap(Bitmap bmp) {
		Station current = activity.currentStation;
		// The icon is dropped if the station changed while it was loading.
		if(current != station) return;
		// This starts the selected station (StreamUrlTask runs once per selection): its url and
		// metadata go to the service, the station playing before stops, its ICY title is dropped
		// and the new url plays.
		extras.putParcelable("icon", bmp);
		MediaControllerCompat.TransportControls transportControls = MediaControllerCompat.getMediaController(activity).getTransportControls();
		transportControls.playFromMediaId(activity.mediaId, extras);
		transportControls.stop();
		activity.streamMetadata.clear();
		transportControls.play();
	}
}
