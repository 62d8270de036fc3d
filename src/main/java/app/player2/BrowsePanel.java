/*
 * Drives the browse screen: a grid of stations, a category choice that either loads stations or
 * opens a genre selector, and a now playing strip with artwork, a title and a live wave. The
 * activity pushes state in through setRadios, setPlaying and setNowPlaying. The last two both
 * redraw the strip through updateNowPlaying, which draws nothing until currentItem is set.
 * showPanel makes the panel visible and starts the wave loop, which reposts itself every 48 ms
 * until the panel or strip is hidden or the activity is no longer resumed.
 */
package app.player2;

import app.util.HttpClient;
import app.util.StringUtils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.radio.RadioActivity;
import app.selector.SelectorItem;
import app.player.MediaPlayerManager;
import app.player.RingBufferSink;

import app.adapter.StationAdapter;

import app.base.PanelController;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.common.Callback;
import app.common.TextUtils2;

import app.model.Station;
import app.model.StationInfo;
import app.model.Tag;

import xtvapps.radiox.android.R;
import xtvapps.radiox.android.views.LoadingView;
import xtvapps.radiox.android.views.WaveView;

public final class BrowsePanel extends PanelController<RadioActivity> {
    public Callback nowPlayingListener;
    public View nowPlayingPanel;
    public List<Tag> genres;
    public GridView radiosGrid;
    public ListView categoriesList;
    public StationInfo nowPlaying;
    public WaveView wavePlaying;
    public Station currentItem;
    public LoadingView loadingView;

    public BrowsePanel(final RadioActivity activity) {
        super(activity);
        this.radiosGrid = (GridView) findView(R.id.radiosGrid);
        this.radiosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The grid position is passed to the activity as the station index.
                activity.selectStation(position);
            }
        });
        this.wavePlaying = (WaveView) findView(R.id.waveNowPlaying);
        this.loadingView = (LoadingView) findView(R.id.loadingBrowse);
        this.nowPlayingPanel = findView(R.id.nowPlayingPanel);
        this.nowPlayingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setNowPlayingListener must run
                // before the strip can be clicked.
                BrowsePanel.this.nowPlayingListener.call();
            }
        });
    }

    public final void selectCategory(String type) {
        String filter = type;
        // "local" and "not_local" get ":cl" through withSuffix, "genres" opens a selector instead
        // of loading, and any other type is used unchanged as the filter.
        if (type.equals("local") || type.equals("not_local")) {
            filter = StringUtils.withSuffix(type, ":cl");
        } else if (type.equals("genres")) {
            List<SelectorItem> genres = new ArrayList<>();
            for (Tag it : this.genres) {
                // Each genre becomes an item whose value is "tag:" plus its id, so id 12 gives
                // "tag:12". GenreSelectorListener later passes that value to loadStations. genres
                // must be non-null here.
                genres.add(new SelectorItem("tag:" + it.id, it.name));
            }
            HttpClient.showSelector(this.activity, genres, getString(R.string.genres_selector_title), new GenreSelectorListener(this));
            return;
        }
        this.activity.loadStations(filter, type);
    }

    public final void showPanel() {
        View panel = getPanel();
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
        animateWave();
    }

    // redraws the wave every 48 ms while the now playing panel is visible
    public final void animateWave() {
        // The check runs before each post, so the loop stops at the first tick after the panel or
        // strip is hidden or the activity pauses. Only showPanel starts it again.
        if (!isShown() || this.nowPlayingPanel.getVisibility() != View.VISIBLE || !this.activity.resumed) {
            return;
        }
        getPanel().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getClass throws NullPointerException when no sink exists, so that case fails
                // before the ring buffer is read.
                MediaPlayerManager.sink.getClass();
                BrowsePanel.this.wavePlaying.setWave(RingBufferSink.ringBuffer);
                BrowsePanel.this.wavePlaying.postInvalidate();
                // Reposting from inside run keeps one pending redraw per chain. Each extra call to
                // showPanel starts another chain.
                BrowsePanel.this.animateWave();
            }
        }, 48L);
    }

    public final void updateNowPlaying(Station station) {
        String title;
        if (station == null) {
            return;
        }
        ImageView imgNowPlayingIcon = (ImageView) findView(R.id.imgNowPlayingIcon);
        TextView txtNowPlayingTitle = (TextView) findView(R.id.txtNowPlayingTitle);
        String subtitle = station.longName;
        // A playlist is appended to the long name, so "Rock FM" with playlist "Top 40" gives "Rock
        // FM - Top 40".
        if (this.nowPlaying != null && !TextUtils2.isEmpty(this.nowPlaying.playlist)) {
            subtitle = subtitle + " - " + this.nowPlaying.playlist;
        }
        String artwork = this.activity.api.getRadioIconUrl(station);
        // Built even when a song is known, so station.streams must always have at least one entry.
        String stationTitle = subtitle + " - " + station.streams.get(0).name;
        StationInfo s = this.nowPlaying;
        if (s != null) {
            // Song artwork wins when non-empty, otherwise the station artwork is used. The title
            // then reads "artist - title", a line break, then the subtitle (with the playlist when
            // there is one).
            artwork = !TextUtils2.isEmpty(s.imageUrl) ? s.imageUrl : artwork;
            title = s.artist + " - " + s.title + "\n" + subtitle;
        } else {
            title = stationTitle;
        }
        txtNowPlayingTitle.setText(title);
        // A new loader is made on each call, and the ImageCallback receives the loader it belongs
        // to.
        final ImageLoader imageLoader = new ImageLoader(this.activity, imgNowPlayingIcon);
        imageLoader.load(artwork, new ImageCallback(imageLoader));
        // The strip becomes visible only once a station has been drawn into it, and animateWave
        // needs that visibility to keep running.
        this.nowPlayingPanel.setVisibility(View.VISIBLE);
    }

    public final void setNowPlayingListener(Callback listener) {
        this.nowPlayingListener = listener;
    }

    // shows the stations in the grid, in that many columns
    public final void setRadios(List<Station> stations, int columns) {
        this.radiosGrid.setNumColumns(columns);
        this.radiosGrid.setAdapter(new StationAdapter(this.activity, stations));
    }

    // the station now playing, shown on the now playing strip
    public final void setPlaying(Station station) {
        // This is stored so that later setNowPlaying calls know which station to redraw.
        this.currentItem = station;
        updateNowPlaying(station);
    }

    public final StationInfo getNowPlaying() {
        return this.nowPlaying;
    }

    public final void setNowPlaying(StationInfo info) {
        // If no station has been set yet, updateNowPlaying returns early, and the info first
        // appears on the next setPlaying.
        this.nowPlaying = info;
        updateNowPlaying(this.currentItem);
    }

    @Override
    public final View getPanel() {
        // The view is looked up on each call rather than cached.
        return findView(R.id.panel_browse);
    }
}
