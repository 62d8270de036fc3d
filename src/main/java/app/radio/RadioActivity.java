/*
 * Runs the radio player screen. It connects to the background audio service through a media
 * browser, loads station lists from the API into the browse panel and plays a chosen station
 * through a chain of tasks. selectStation starts the player panel, then schedules metadata polling
 * and StationChangeTask, which leads to StreamUrlTask and IconLoadTask handing the resolved url to
 * the service. Those tasks share currentStation, and each drops its result when the station it was
 * built for is no longer current. The preferences file "main" keeps the user name, device id, last
 * category and last station between runs.
 */
package app.radio;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.common.AppConfig;
import app.common.BackgroundTask;
import app.common.Callback;
import app.common.CrashReporter;
import app.common.Task;
import app.common.TextUtils2;
import app.concurrent.TaskExecutor;
import app.base.BaseActivity;
import app.core.DeviceInfo;
import app.core.MainThreadExecutor;
import ui.ModalUtils;
import app.core.WindowInsets;
import app.image.ImageLoader;
import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;
import app.json.JsonTokener;
import app.util.HttpClient;
import app.nowplaying.SourceRegistry;
import app.player.ImageListener;
import app.player.MediaPlayerManager;
import app.player2.BrowsePanel;
import app.player2.ProgressPanel;
import app.player2.RadioPanel;
import app.player2.UpdateInstallerPanel;
import app.model.Station;
import app.model.StationInfo;
import app.update.AccountChooserStep;
import app.update.AccountListCallback;
import app.update.AccountPermissionStep;

import xtvapps.radiox.android.R;
import xtvapps.radiox.android.RadioXBackgroundAudioService;

public abstract class RadioActivity extends BaseActivity {
	/**
	 * Created in onCreate; used to post the delayed metadata polls.
	 */
	public Handler handler;

	public RadioSession api;
    public SourceRegistry sourceRegistry;
    public ImageLoader imageLoader;

    /**
     * Filled by loadStations; selectStation keeps stationIndex inside its bounds.
     */
    public List<Station> stations;
    public Station currentStation;
    public int stationIndex;

	public ProgressPanel loginHelper;

	public MediaBrowserCompat browser;
    public MediaControllerCompat controller;

    public static final int PLAY_STATE_STOPPED = 1;
    public static final int PLAY_STATE_PLAYING = 2;
    public static final int PLAY_STATE_PAUSED = 3;

    public static final int APP_STATE_LIST = 1;
    public static final int APP_STATE_PLAYER = 2;

    public String mediaId;
    /**
     * Updated from controllerCallback and used there to pick the play or pause icon.
     */
    public int playState = PLAY_STATE_STOPPED;
    public boolean started = false;
    public boolean resumed = false;
    public boolean restoring = false;
    /**
     * When set, the next station list that loads reselects the station saved as lastRadio, once.
     */
    public boolean pendingRestore = false;

    /**
     * Cleared by IconLoadTask each time a new station starts.
     */
    public HashMap<String, String> streamMetadata = new HashMap<>();

	/**
	 * Last info shown; showMetadata compares it by identity to skip rebuilding the same state.
	 */
	public StationInfo metadata;

	public BrowsePanel listPanel;
	/**
	 * One of the APP_STATE values, set only through setMode and re-applied in onResume.
	 */
	public int mode;
	public String lastCategoryType;
	public String lastRadio;
	public RadioPanel playerPanel;
	public static RadioActivity instance;
	public UpdateInstallerPanel progressPanel;
	/**
	 * MetadataRefreshTask keeps polling only while this is true. onPause clears it and saves the
	 * old value in resumeRefresh so onResume can restart polling.
	 */
	public boolean refreshScheduled;
	public boolean resumeRefresh;

    public abstract void initLayout();

    /**
     * The player's listener: it gives MediaPlayerManager and PlayerListener this activity.
     */
    public static final class ImageCallback implements ImageListener {
        public final RadioActivity activity;

        public ImageCallback(RadioActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
		instance = this;
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new Handler();

		started = false;

	    TaskExecutor bgExecutor = new TaskExecutor(6, new Handler());
        AppConfig.init(new TaskExecutor(bgExecutor), new MainThreadExecutor(bgExecutor), new HttpClient());

        HttpClient.modals = new ModalUtils();
        api = new RadioSession(this);

        // Receives the uncaught throwable and sends it through api.reportCrash. A JsonException
        // from that call is only printed, so reporting does not raise a second error inside crash
        // handling.
        Task crashListener = new Task() {
            @Override
            public void onResult(Object o) {
                Throwable error = (Throwable) o;
                try {
                    api.reportCrash(error);
                } catch(JsonException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is handed to CrashReporter together with the reporting
        // listener; a reporter left by an earlier instance is replaced, not wrapped.
        if (defaultHandler instanceof CrashReporter) defaultHandler = ((CrashReporter) defaultHandler).previous;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(crashListener, defaultHandler));

	    WindowInsets.applyRootInsets(findViewById(R.id.main_window));
	    WindowInsets.applyTextInsets(findViewById(R.id.txtRadioSubTitle));

        sourceRegistry = new SourceRegistry(this, api);
        imageLoader = new ImageLoader(this);

        loadPreferences(getSharedPreferences("main", MODE_PRIVATE));

        listPanel = new BrowsePanel(this);
        playerPanel = new RadioPanel(this);
		progressPanel = new UpdateInstallerPanel(this);
        loginHelper = new ProgressPanel(this);

        listPanel.setNowPlayingListener(new Callback() {
            @Override
            public void call() {
                setMode(APP_STATE_PLAYER);
            }
        });

        MediaPlayerManager.listener = new ImageCallback(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set before connect because onConnected immediately asks the service to play this id.
        mediaId = "http://localhost";
        browser = new MediaBrowserCompat(this, new ComponentName(this, RadioXBackgroundAudioService.class), connCallback, getIntent().getExtras());
        browser.connect();
    }

    public MediaBrowserCompat.ConnectionCallback connCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // The controller is registered as the activity's media controller, which is where
            // IconLoadTask and onDestroy fetch it. Playback of the current mediaId is then
            // requested with no extras.
            controller = new MediaControllerCompat(RadioActivity.this, browser.getSessionToken());
            controller.registerCallback(controllerCallback);
            MediaControllerCompat.setMediaController(RadioActivity.this, controller);
            MediaControllerCompat.getMediaController(RadioActivity.this).getTransportControls().playFromMediaId(mediaId, null);
        }
    };

    public MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state == null) return;
            // Only PLAYING, PAUSED and STOPPED change playState (STOPPED shows play, like PAUSED);
            // any other state keeps the previous value.
            switch(state.getState()) {
	            case PlaybackStateCompat.STATE_PLAYING:
	                playState = PLAY_STATE_PLAYING;
	                break;
	            case PlaybackStateCompat.STATE_STOPPED:
	            case PlaybackStateCompat.STATE_PAUSED:
                    playState = PLAY_STATE_PAUSED;
                    break;
            }
            // Runs for every non-null state, even when playState did not change. The pause icon
            // shows only while playing.
            playerPanel.updatePlayButton(playState == PLAY_STATE_PLAYING? R.drawable.ic_pause : R.drawable.ic_play);
        }
    };

	@Override
    public final void onBackPressed() {
	    // an open modal dialog is closed first
	    View handled = findViewById(fts.android.R.id.modal_dialog_actions);
	    View list = findViewById(fts.android.R.id.modal_dialog_list);
	    View chooser = findViewById(fts.android.R.id.modal_dialog_chooser);
	    View custom = findViewById(fts.android.R.id.modal_dialog_custom);
	    View input = findViewById(fts.android.R.id.modal_dialog_input);
	    // If the actions dialog is not open, the others are checked in the order list, chooser,
	    // input, custom. The first open one gets the click and the back press ends there.
	    if(!ModalUtils.isOpen(handled)) {
		    if(ModalUtils.isOpen(list)) handled = list;
		    else if(ModalUtils.isOpen(chooser)) handled = chooser;
		    else if(ModalUtils.isOpen(input)) handled = input;
		    else if(ModalUtils.isOpen(custom)) handled = custom;
		    else handled = null;
	    }
	    if(handled != null) {
	    	handled.performClick();
	    	return;
	    }
        // From the player, back returns to the station list instead of leaving the activity.
        if (playerPanel.isShown()) {
            View panel = playerPanel.getPanel();
            if(panel != null) panel.setVisibility(View.GONE);
            setMode(APP_STATE_LIST);
            return;
        }
	    super.onBackPressed();
    }

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The index is moved before the call and selectStation wraps it. For example, with 4
        // stations, up on index 3 gives 4, which becomes 0. The key still goes to super
        // afterwards.
        if (mode == APP_STATE_PLAYER) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                selectStation(++stationIndex);
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                selectStation(--stationIndex);
        }
        return super.onKeyUp(keyCode, event);
	}

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // Remembers whether polling was running, then stops it; a poll that is already posted
        // finds the flag false and ends.
        resumeRefresh = refreshScheduled;
        refreshScheduled = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
	    // restoring is true only while setMode re-applies the saved mode.
	    restoring = true;
        setMode(mode);
		restoring = false;
	    // Polling restarts 3000 ms after resume for whatever station is current then, the same
	    // delay selectStation uses.
	    if(resumeRefresh) {
		    Station station = currentStation;
		    refreshScheduled = true;
		    MetadataRefreshTask callback = new MetadataRefreshTask(this, station);
		    Runnable task = new SourceSwitchTask(this, station, callback);
		    handler.postDelayed(task, 3000);
	    }
    }

	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All activity results go to loginHelper, which runs the account and permission steps
		// started by requireLogin.
		loginHelper.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public final void onStart() {
        super.onStart();

        // started is reset only in onCreate, so the body below runs once per activity instance,
        // not on every return to the foreground.
        if(started) return;
        started = true;
        pendingRestore = false;

	    progressPanel.checkUpdatesAsync(new Callback() {
		    @Override
		    public void call() {
			    boolean changed = false;
			    // derive a device id from the device name and the current time
			    if(TextUtils2.isEmpty(api.deviceId)) {
				    String deviceName = DeviceInfo.getDeviceName();
				    deviceName = deviceName.toLowerCase(Locale.US);
				    StringBuffer sb = new StringBuffer();
				    // Letters and digits are kept, spaces become underscores and everything else
				    // is dropped. For example, "Moto G (5)" becomes "moto_g_5", followed by "."
				    // and the current time in seconds.
				    for(int i = 0; i<deviceName.length(); i++) {
					    char c = deviceName.charAt(i);
					    if(Character.isAlphabetic(c) || Character.isDigit(c) || c == ' ') {
						    if(c == ' ') c = '_';
						    sb.append(c);
					    }
				    }
				    sb.append(".").append(System.currentTimeMillis() / 1000L);
				    api.deviceId = sb.toString();
				    changed = true;
			    }
			    // Preferences are written only when a new id was generated; commit writes them
			    // before continuing.
			    if(changed) {
				    SharedPreferences prefs = getSharedPreferences("main", MODE_PRIVATE);
				    Editor editor = prefs.edit();
				    savePreferences(editor);
				    editor.commit();
			    }
			    // The category list is loaded for the language of the current configuration's
			    // locale, for example "en".
			    Configuration config = getResources().getConfiguration();
			    Locale locale = config.locale;
			    String lang = locale.getLanguage();
			    new CategoryLoadTask(RadioActivity.this, lang).execute();
		    }
	    });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController != null) {
            mediaController.getTransportControls().stop();
        }
        browser.disconnect();
    }

    public final void loadStations(final String type, final String category) {
	    // The favorites list needs a token. After login, the same call runs again with the same
	    // type and category.
	    if(TextUtils2.isEmpty(api.token) && type.equals("favorites")) {
		    String message = getString(R.string.login_required);
		    Callback afterLoginCallback = new Callback() {
			    @Override
			    public void call() {
				    loadStations(type, category);
			    }
		    };
		    requireLogin(message, afterLoginCallback);
		    return;
	    }
	    Task task = new Task() {
		    @Override
		    public Object work() throws Exception {
			    ChannelParser parser = new ChannelParser();
			    String url = api.getChannelsUrl(type);
			    ArrayList<Station> list = new ArrayList<Station>();
			    byte[] data = HttpClient.get(url);
			    String str = new String(data).trim();

			    // A response that starts with "{" is parsed as an object and then rejected with an
			    // exception instead of being read as a list.
			    if(str.startsWith("{")) {
				    new JsonObject(str);
				    throw new Exception("Result is an object, but list was expected");
			    }
			    JsonArray channels = new JsonArray(new JsonTokener(str));
			    for(int i = 0; i< channels.length(); i++) {
				    JsonObject node = channels.getJsonObject(i);
				    Station station = parser.parseChannel(node);
				    list.add(station);
			    }
			    return list;
		    }

		    @Override
		    public void onDone(Object result) {
			    List<Station> list = (List<Station>) result;
			    stations = list;
			    // Previous and next buttons show only for more than one station; a null list hides
			    // them.
			    boolean visible = list != null && list.size() > 1;
			    int visibility = visible? View.VISIBLE : View.GONE;
			    playerPanel.findView(R.id.btnPrev).setVisibility(visibility);
			    playerPanel.findView(R.id.btnNext).setVisibility(visibility);
			    listPanel.setRadios(list, 1);
			    // The category argument is stored here, not the type.
			    lastCategoryType = category;
			    // Runs once per pending restore. The first station whose code equals lastRadio is
			    // selected; if none matches, nothing is selected.
			    if(pendingRestore) {
				    pendingRestore = false;
				    if(!TextUtils2.isEmpty(lastRadio)) {
					    for(int i = 0; i<stations.size(); i++) {
						    if(stations.get(i).code.equals(lastRadio)) {
							    selectStation(i);
							    return;
						    }
					    }
				    }
			    }
		    }
	    };
	    task.execute();
    }

    /**
     * Only fills the editor; each caller commits it. The keys must match loadPreferences.
     */
    public final void savePreferences(Editor editor) {
        editor.putString("username", api.username);
        editor.putString("device_id", api.deviceId);
        editor.putString("last_category_type", lastCategoryType);
        editor.putString("last_radio", lastRadio);
    }

    /**
     * A missing device_id comes back null, which makes onStart generate a new one.
     */
    public final void loadPreferences(SharedPreferences prefs) {
        api.username = prefs.getString("username", "");
        api.deviceId = prefs.getString("device_id", null);
        lastCategoryType = prefs.getString("last_category_type", null);
        lastRadio = prefs.getString("last_radio", null);
    }

    public final void addFavorite(final Station station, final Callback callback) {
	    // Adds the station to the favorites (the favorite button's add path). Without a token the
	    // user is asked to log in, and this same call is repeated afterwards.
	    if(TextUtils2.isEmpty(api.token)) {
		    String message = getString(R.string.login_required);
		    Callback afterLoginCallback = new Callback() {
			    @Override
			    public void call() {
				    addFavorite(station, callback);
			    }
		    };
		    requireLogin(message, afterLoginCallback);
		    return;
	    }
	    // The API call runs in doInBackground and the callback runs in onPostExecute; callback
	    // must not be null.
	    BackgroundTask bgTask = new BackgroundTask() {
		    @Override
		    public void doInBackground() throws IOException {
			    api.addFavorite(station.code);
		    }
			@Override
		    public void onPostExecute() {
				callback.call();
			}
	    };
	    bgTask.execute();
    }

    /**
     * Wraps the index by a single step of the list size. For example, with 5 stations, -1 becomes
     * 4 and 5 becomes 0. This works for indexes from -size to 2*size-1, and stations must be
     * non-empty.
     */
    public final void selectStation(int index) {
        int max = stations.size();
        if (index < 0) index += stations.size();
        if (index >= max) index -= max;
        stationIndex = index;

        Station station = stations.get(stationIndex);
        currentStation = station;
        listPanel.setPlaying(station);

        // showMetadata(null) clears the previous station's now-playing info before the new one
        // plays.
        setMode(APP_STATE_PLAYER);
        showMetadata(null);
	    // Once the player panel calls back, polling starts after 3000 ms and StationChangeTask
	    // begins stream resolution. Both are bound to the station current at that moment.
	    playerPanel.play(station, new Callback() {
		    @Override
		    public void call() {
			    Station station = currentStation;
			    refreshScheduled = true;
			    MetadataRefreshTask callback = new MetadataRefreshTask(RadioActivity.this, station);
			    Runnable task = new SourceSwitchTask(RadioActivity.this, station, callback);
			    handler.postDelayed(task, 3000);
			    StationChangeTask bgTask = new StationChangeTask(RadioActivity.this, station);
			    bgTask.execute();
		    }
	    });
    }

	/**
	 * Both panels get info only when it differs by identity. The notification bundle is rebuilt
	 * only when info differs from the last shown metadata. currentStation must be set.
	 */
	public final void showMetadata(StationInfo info) {
		if(info != null) {
			Log.d("metadata", info.toString());
		}
		if(listPanel.getNowPlaying() != info) {
			listPanel.setNowPlaying(info);
		}
		if(playerPanel.getNowPlaying() != info) {
			playerPanel.setNowPlaying(info);
		}
		if(info == metadata) return;
		metadata = info;
        String title = currentStation.name;
	    String text = currentStation.streams.get(0).name;
		String url = api.getRadioIconUrl(currentStation);
		// With info, the title becomes the song title and the subtitle reads "artist - station -
		// album", for example "Artist - Radio One - Album", with the album part left out when
		// empty. A non-empty imageUrl replaces the station icon.
		if(info != null) {
            title = info.title;
			text = info.artist + " - " + currentStation.name;
			if(!TextUtils2.isEmpty(info.album)) {
				text += " - " + info.album;
			}
			if(!TextUtils2.isEmpty(info.imageUrl)) {
				url = info.imageUrl;
			}
		}
		final Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("subtitle", text);
		new ImageLoader(this).load(url, new IconCallback(this, info, bundle));
	}

    /**
     * Shows one panel and hides the other; any value other than the two APP_STATE constants hides
     * both.
     */
    public final void setMode(int mode) {
        this.mode = mode;
	    boolean showList = mode == APP_STATE_LIST;
	    boolean showPlayer = mode == APP_STATE_PLAYER;
	    if(showList) listPanel.showPanel();
	    else {
		    View panel = listPanel.getPanel();
		    if(panel != null) panel.setVisibility(View.GONE);
	    }
	    if(showPlayer) playerPanel.show();
	    else {
		    View panel = playerPanel.getPanel();
		    if(panel != null) panel.setVisibility(View.GONE);
	    }
    }

	/**
	 * cb runs after a successful login. From Android O on, the user is asked before the account
	 * chooser step. Below O, GET_ACCOUNTS is checked, and when it is already granted the listener
	 * is called directly without an alert.
	 */
	public final void requireLogin(String msg, Callback cb) {
		loginHelper.setCallback(cb);
		loginHelper.multipleAccounts = true;
		AccountListCallback listener = new AccountListCallback(loginHelper);
		loginHelper.setAccountListener(listener);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String yes = loginHelper.getString(fts.android.R.string.login_select_account_yes);
			String no = loginHelper.getString(fts.android.R.string.login_select_account_no);
			HttpClient.showAlert(loginHelper.context, msg, yes, no, new AccountChooserStep(loginHelper, listener));
		} else {
			if (loginHelper.context.checkPermission("android.permission.GET_ACCOUNTS", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				String yes = loginHelper.getString(fts.android.R.string.login_grant_permissions_yes);
				String no = loginHelper.getString(fts.android.R.string.login_grant_permissions_no);
				HttpClient.showAlert(loginHelper.context, msg, yes, no, new AccountPermissionStep(loginHelper, listener));
			} else {
				listener.onResult(null);
			}
		}

	}
}
