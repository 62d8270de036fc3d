package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.player.MediaPlayerManager;
import app.radio.RadioActivity;
import app.resolver.providers.StreamTheWorldResolver;
import stub.BackendStub;
import stub.Catalog;
import stub.StreamStub;
import stub.StubServer;
import xtvapps.radiox.android.MainActivity;
import xtvapps.radiox.android.RadioXBackgroundAudioService;

/**
 * The host's part, shared by the start and the tests: starts the stand-in servers, registers the
 * media service's binder for the activity's browser, and starts the launcher activity.
 */
public final class Stage {
	public static ActivityController<MainActivity> controller;
	public static RadioXBackgroundAudioService service;

	public static MainActivity start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(RadioXBackgroundAudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioXBackgroundAudioService.class),
				service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** Starts and waits until the default category's stations are shown. */
	public static MainActivity started() throws Exception {
		MainActivity activity = start();
		idleUntil(() -> activity.stations != null, 20000);
		return activity;
	}

	/** Ends the activity and the service and clears the static state a test leaves behind. */
	public static void stop() {
		if (controller != null) controller.pause().stop().destroy();
		if (service != null) service.onDestroy();
		controller = null;
		service = null;
		shadowOf(Looper.getMainLooper()).idle();
		RadioActivity.instance = null;
		MediaPlayerManager.listener = null;
		StreamTheWorldResolver.sessionId = null;
		StreamTheWorldResolver.currentServer = null;
		StreamTheWorldResolver.selectedMount = null;
		BackendStub.version = 10;
		BackendStub.tokens.clear();
		BackendStub.favorites.clear();
		BackendStub.crashes.clear();
		BackendStub.refused.clear();
		StreamStub.failing.clear();
		Catalog.clockOffset = 0;
	}

	/** Runs the main looper, letting background work and the stand-ins answer, until done holds. */
	public static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Clicks the item at position of a list or grid. */
	public static void click(Activity activity, int id, int position) {
		((AdapterView<?>) activity.findViewById(id)).performItemClick(null, position, position);
	}

	/** The position of the station with this code in the shown list. */
	public static int indexOf(MainActivity activity, String code) {
		for (int i = 0; ; i++) if (activity.stations.get(i).code.equals(code)) return i;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The app's saved settings. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE);
	}

	public static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Moves the main looper's clock, running what was posted for that time. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
