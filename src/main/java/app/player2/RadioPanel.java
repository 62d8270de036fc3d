/*
 * Runs the radio view for one station: favorite, previous, next and play/pause buttons, station or
 * song details with up to five store buttons, artwork with a blurred background, and a live wave.
 * play and setNowPlaying both feed updateInfo, which picks the song layout or the station layout
 * depending on whether nowPlaying is set, then loads artwork through ArtworkCallback. play must
 * set currentItem before the favorite or web button is used. Store buttons and the web button open
 * showStoreCode, which renders a link as a code image inside the activity's custom modal dialog.
 */
package app.player2;

import app.util.HttpClient;
import app.util.StringUtils;

import android.graphics.Bitmap;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.MediaPlayerManager;
import app.player.RingBufferSink;
import app.common.Callback;

import app.radio.RadioActivity;
import app.radio.StationRemoveTask;
import app.radio.UrlRewriters;

import codes.CodeException;

import ui.CustomDialogClickListener;
import ui.DialogButtonListener;
import ui.DialogState;
import ui.ModalUtils;
import app.base.PanelController;

import app.image.ImageLoader;

import app.common.TextUtils2;

import app.model.Station;
import app.model.StationInfo;

import xtvapps.radiox.android.R;
import xtvapps.radiox.android.views.LoadingView;
import xtvapps.radiox.android.views.WaveView;

public final class RadioPanel extends PanelController<RadioActivity> {
    /**
     * The station the favorite and web buttons act on. play sets it.
     */
    public Station currentItem;
    public StationInfo nowPlaying;
    public final WaveView waveView;
    public LoadingView loadingView;
    /**
     * Five store button slots, which updateInfo fills in order.
     */
    public int[]  storeButtons = new int[]{R.id.btnStore1, R.id.btnStore2, R.id.btnStore3, R.id.btnStore4, R.id.btnStore5};
    /**
     * Parallel to serviceIcons: one index gives both a service's store link key and its icon.
     * Seven services compete for five slots, so this order decides which services win.
     */
    public String[] serviceNames = {"spotify", "tidal", "deezer", "amazon", "apple", "lastfm", "artist"};
    public int[] serviceIcons = {R.drawable.ic_spotify, R.drawable.ic_tidal, R.drawable.ic_deezer, R.drawable.ic_amazon_music, R.drawable.ic_apple, R.drawable.ic_lastfm, R.drawable.ic_artist};

    public RadioPanel(final RadioActivity activity) {
        super(activity);
        this.waveView = (WaveView)findView(R.id.wave_view);
        this.loadingView = (LoadingView) findView(R.id.loadingRadio);
        findView(R.id.btnFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FavoriteDoneCallback doneCallback = new FavoriteDoneCallback(RadioPanel.this);
                // Membership is toggled by station code. Both paths pass a FavoriteDoneCallback,
                // so the icon is redrawn once the change is done.
                if (activity.api.favorites.contains(currentItem.code)) {
                    new StationRemoveTask(activity, currentItem, doneCallback).execute();
                } else {
                    activity.addFavorite(currentItem, doneCallback);
                }
            }
        });
        findView(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The pre-decrement writes the new index back to the activity before selectStation
                // reads it, so 3 becomes 2 and station 2 is selected. The next button does the
                // same upward.
                activity.selectStation(--activity.stationIndex);
            }
        });
        findView(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.selectStation(++activity.stationIndex);
            }
        });
        findView(R.id.btnPlayPause).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(activity).getTransportControls();
                // Playing pauses, paused plays; any other state ignores the press.
                if (activity.playState == RadioActivity.PLAY_STATE_PLAYING) {
                    controls.pause();
                } else if (activity.playState == RadioActivity.PLAY_STATE_PAUSED) {
                    controls.play();
                }
            }
        });
    }

    public final void show() {
        // When the panel is already shown, the method returns early unless the activity is
        // restoring, so a repeat call neither starts a second wave chain nor moves focus again.
        if (isShown() && !activity.restoring) {
            return;
        }
        View panel = getPanel();
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
        animateWave();
        findView(R.id.btnPlayPause).requestFocus();
        // The listener is set again on each show and reads currentItem at click time, so it uses
        // whichever station is current when clicked.
        findView(R.id.btnRadioWeb).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                showStoreCode("radio", currentItem.website);
            }
        });
    }

    public final void showStoreCode(String service, String url) {
        String rest;
        String helpText = getString(R.string.store_title_artist);
        // "radio" uses the radio scan text and "artist" keeps the artist text. Any other name
        // fills {service} in the service text with the name capitalised, so "tidal" gives "Tidal",
        // "x" gives "X" and "" gives "".
        if (service.equals("radio")) {
            helpText = getString(R.string.scan_radio_info);
        } else if (!"artist".equals(service)) {
            helpText = getString(R.string.store_title_service);
            String name = "";
            if (service.length() != 0) {
                String first = service.substring(0, 1).toUpperCase();
                if (service.length() > 1) {
                    rest = service.substring(1).toLowerCase();
                } else {
                    rest = "";
                }
                name = first + rest;
            }
            helpText = helpText.replace("{service}", name);
        }
        ViewGroup vg = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.store_code, null);
        ImageView img = (ImageView) vg.findViewById(R.id.imgStoreCode);
        TextView txtInfo = (TextView) vg.findViewById(R.id.txtStoreCodeHelp);
        Bitmap bmp = null;
        try {
            // If the link cannot be turned into a code image, the exception is printed and the
            // dialog still opens with no bitmap.
            bmp = UrlRewriters.toBitmap(url);
        } catch (CodeException e) {
            e.printStackTrace();
        }
        img.setImageBitmap(bmp);
        txtInfo.setText(helpText);
        final int modalId = fts.android.R.id.modal_dialog_custom;
        ModalUtils modalUtils = HttpClient.modals;
        // The modal root view gets a CustomDialogClickListener tied to the same modal id.
        activity.findViewById(modalId).setOnClickListener(new CustomDialogClickListener(modalUtils, activity, modalId, null));
        ViewGroup parent = (ViewGroup)activity.findViewById(fts.android.R.id.modal_dialog_custom_container);
        // Old content is removed first so that only this code view sits in the container.
        parent.removeAllViews();
        parent.addView(vg);
        Button btnPositive = (Button)activity.findViewById(fts.android.R.id.btnDialogCustomPositive);
        Button btnNegative = (Button)activity.findViewById(fts.android.R.id.btnDialogCustomNegative);
        boolean showNegative = !TextUtils2.isEmpty(null);
        activity.findViewById(fts.android.R.id.modal_dialog_custom_buttons).setVisibility(View.VISIBLE);
        btnPositive.setText("OK");
        // The positive button reports index 0, and the negative button index 1.
        btnPositive.setOnClickListener(new DialogButtonListener(modalUtils, activity, 0));
        if (showNegative) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(null);
            btnNegative.setOnClickListener(new DialogButtonListener(modalUtils, activity, 1));
        } else {
            btnNegative.setVisibility(View.GONE);
        }
        ModalUtils.show(activity, modalId, new DialogState(true, showNegative, btnNegative, btnPositive));
    }

    // redraws the wave every 48 ms while the panel is shown
    public final void animateWave() {
        // Unlike the browse wave, this loop does not depend on a now playing strip. Each tick
        // re-checks, so the loop ends one tick after the panel hides or the activity pauses.
        if (!isShown() || !this.activity.resumed) {
            return;
        }
        getPanel().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getClass throws NullPointerException when no sink exists, before the ring buffer
                // is read.
                MediaPlayerManager.sink.getClass();
                RadioPanel.this.waveView.setWave(RingBufferSink.ringBuffer);
                RadioPanel.this.waveView.postInvalidate();
                RadioPanel.this.animateWave();
            }
        }, 48L);
    }

    public final void updateFavoriteIcon() {
        // currentItem must be set. Favorites are checked by station code on every call.
        boolean inFavorites = activity.api.favorites.contains(currentItem.code);
        ((ImageView) findView(R.id.btnFavorite)).setImageResource(inFavorites ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
    }

    /**
     * Fills either the song layout or the station layout, then refreshes the store buttons and the
     * artwork. onCompleted goes to ArtworkCallback, which runs it after setting the artwork and
     * its blur.
     */
    public final void updateInfo(Station station, Callback onCompleted) {
        String title;
        String radioPlaying;
        if (station == null) {
            // Without a station nothing changes and onCompleted is not run.
            return;
        }
        StationInfo s = this.nowPlaying;
        final boolean songPlaying = s != null;
        if (songPlaying) {
            String txtSongName = s.title;
            String artistAlbum = s.artist;
            String albumName = s.album;
            // The album is added after the artist only when it is present and differs from the
            // song title. A single whose album name repeats the title therefore shows just the
            // artist.
            if (!TextUtils2.isEmpty(albumName) && !albumName.equals(s.title)) {
                artistAlbum = StringUtils.join(artistAlbum, " - ", albumName);
            }
            String txtSongRadio = station.longName;
            if (!TextUtils2.isEmpty(this.nowPlaying.playlist)) {
                txtSongRadio = txtSongRadio + " - " + this.nowPlaying.playlist;
            }
            TextView txtViewSongName = (TextView) findView(R.id.txtSongName);
            TextView txtViewSongArtistAlbum = (TextView) findView(R.id.txtSongArtistAlbum);
            TextView txtViewSongRadio = (TextView) findView(R.id.txtSongRadio);
            txtViewSongName.setText(txtSongName);
            txtViewSongArtistAlbum.setText(artistAlbum);
            txtViewSongRadio.setText(txtSongRadio);
        } else {
            // With no song, the title falls back to the short station name and the subtitle to the
            // first stream's name.
            String stationName = station.name;
            // station.streams must have at least one entry.
            radioPlaying = station.streams.get(0).name;
            if (this.nowPlaying != null) {
                title = this.nowPlaying.artist + " - " + this.nowPlaying.title;
                radioPlaying = this.nowPlaying.album + " - " + station.name;
            } else {
                title = stationName;
            }
            TextView txtRadioTitle = (TextView) findView(R.id.txtRadioTitle);
            TextView txtRadioSubtitle = (TextView) findView(R.id.txtRadioSubTitle);
            txtRadioTitle.setText(title);
            txtRadioSubtitle.setText(radioPlaying);
        }
        // All five buttons are hidden first, so links from an earlier song never stay visible.
        for (int i : storeButtons) {
            findView(i).setVisibility(View.GONE);
        }
        int buttonIndex = 0;
        if (songPlaying) {
            // fill the store buttons in order with the services that have a link
            int serviceIndex = 0;
            while (true) {
                // Stops when either services or buttons run out. buttonIndex advances only on a
                // link, so buttons fill without gaps; with links only for tidal and apple, buttons
                // 1 and 2 show those two. s.storeLinks must be non-null.
                if (serviceIndex >= serviceNames.length || buttonIndex >= storeButtons.length) {
                    break;
                }
                String service = serviceNames[serviceIndex];
                String value = s.storeLinks.get(service);
                if (!TextUtils2.isEmpty(value)) {
                    int viewId = storeButtons[buttonIndex];
                    // The icon is looked up by service index, not button index, so it follows its
                    // service into whichever slot that service lands in.
                    int iconId =  serviceIcons[serviceIndex];
                    ImageView icon = (ImageView) findView(viewId);
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(iconId);
                    icon.setOnClickListener(new ServiceClickListener(this, service, value));
                    buttonIndex++;
                }
                serviceIndex++;
            }
        }

        // Only one of the two info panels is visible at a time, chosen by songPlaying.
        findView(R.id.songInfoPanel).setVisibility(songPlaying ? View.VISIBLE : View.GONE);
        findView(R.id.radioInfoPanel).setVisibility(songPlaying ? View.GONE : View.VISIBLE);

        // Song artwork is used when a song is playing and its image URL is non-empty. Otherwise
        // the station icon is used.
        String artwork = songPlaying && !TextUtils2.isEmpty(s.imageUrl) ? s.imageUrl : this.activity.api.getRadioIconUrl(station);
        ImageView imgSelectedRadioIcon = (ImageView)findView(R.id.imgSelectedRadioIcon);
        ImageLoader imageLoader = new ImageLoader(this.activity, imgSelectedRadioIcon);
        imageLoader.load(artwork, new ArtworkCallback(this, imgSelectedRadioIcon, onCompleted));
    }

    /**
     * Only swaps the icon. The play/pause click reads its state from activity.playState.
     */
    public final void updatePlayButton(int drawable) {
        ((ImageView) findView(R.id.btnPlayPause)).setImageResource(drawable);
    }

    // shows the station; callback runs once its artwork is in
    public final void play(Station station, Callback callback) {
        // currentItem is set before updateFavoriteIcon because that method reads currentItem.code.
        this.currentItem = station;
        updateFavoriteIcon();
        updateInfo(station, callback);
    }

    public final StationInfo getNowPlaying() {
        return this.nowPlaying;
    }

    // the activity's current station is the one the info is about
    public final void setNowPlaying(StationInfo info) {
        this.nowPlaying = info;
        // onCompleted is null here, so nothing runs after this artwork loads.
        updateInfo(this.activity.currentStation, null);
    }

    @Override
    public final View getPanel() {
        return findView(R.id.panel_radio);
    }
}
