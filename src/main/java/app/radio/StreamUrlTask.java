/*
 * Resolves and starts a station's stream. In work, the first stream's url goes through the
 * rewriters in order, and the first non-null result replaces it. In onDone, a stale station is
 * dropped; otherwise the station code is saved as lastRadio and the url becomes the activity's
 * mediaId. The station icon is then loaded into IconLoadTask together with a bundle of title,
 * subtitle and skip flag, and its onBitmap starts playback.
 */
package app.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.common.Task;
import app.image.ImageLoader;
import app.net.HttpException;
import app.model.Station;

import java.io.IOException;

public final class StreamUrlTask extends Task {

	public final RadioActivity activity;
	public final Station station;

	public StreamUrlTask(RadioActivity activity, Station station) {
		this.activity = activity;
		this.station = station;
	}

	@Override
	public final Object work() throws IOException, HttpException {
		String src = station.streams.get(0).url;
		for(Resolver rewriter : UrlRewriters.getRewriters()) {
			String rewritten = rewriter.resolve(src);
			if(rewritten != null) {
				src = rewritten;
				break;
			}
		}
		return src;
	}

	@Override
	public final void onDone(Object result) {
		String url = (String) result;
		Station current = activity.currentStation;
		if(current != station) return;

		activity.lastRadio = station.code;
		SharedPreferences prefs = activity.getSharedPreferences("main", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		activity.savePreferences(editor);
		editor.commit();

		activity.mediaId = url;
        Bundle metadata = new Bundle();

        metadata.putString("title", station.name);
        metadata.putString("subtitle", station.streams.get(0).name);
        // Skipping is offered only when the current list holds more than one station.
        metadata.putBoolean("canSkipNextPrev", activity.stations != null && activity.stations.size() > 1);

        String iconUrl = activity.api.getRadioIconUrl(station);
        ImageLoader imageLoader = activity.imageLoader;
        IconLoadTask task = new IconLoadTask(activity, station, metadata);
        imageLoader.load(iconUrl, task);
    }
}
