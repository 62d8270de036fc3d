/*
 * Backs the station grid: getView reuses or inflates an item_station row and sets the name. It
 * starts an ImageLoader for the icon only when the icon view's tag differs from the icon url,
 * which the activity's api builds.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.image.ImageCallback;
import app.image.ImageLoader;
import app.model.Station;
import app.radio.RadioActivity;

import xtvapps.radiox.android.R;

/**
 * The stations of radiosGrid: each one's icon and name.
 */
public final class StationAdapter extends ArrayAdapter<Station> {
    public final RadioActivity activity;

    public StationAdapter(RadioActivity activity, List<Station> stations) {
        super(activity, 0, stations);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_station, parent, false);
        Station station = getItem(position);
        ((TextView) view.findViewById(R.id.txtStationName)).setText(station.name);
        ImageView icon = (ImageView) view.findViewById(R.id.imgStationIcon);
        String url = activity.api.getRadioIconUrl(station);
        // a view already showing (or loading) this icon keeps it
        if (!url.equals(icon.getTag())) {
            // Clearing the drawable first stops a recycled row from showing the previous station's
            // icon while the new one loads.
            icon.setImageDrawable(null);
            // load() sets the view's tag to the url before fetching, so ImageCallback drops a
            // result whose view was recycled for another station meanwhile.
            ImageLoader loader = new ImageLoader(activity, icon);
            loader.load(url, new ImageCallback(loader));
        }
        return view;
    }
}
