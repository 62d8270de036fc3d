/*
 * Runs the account-bound jobs end to end: login through the account chooser, adding and removing
 * favorites, the update download, and crash reporting. Each test works against BackendStub's
 * static maps and counters. Background failures show up only in Robolectric's log, so failed()
 * polls ShadowLog for them. Tests that change global state, such as SDK_INT or the default
 * uncaught-exception handler, put it back in finally blocks.
 */
package app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import app.Stage;
import app.model.Station;
import stub.BackendStub;
import stub.StubServer;
import xtvapps.radiox.android.MainActivity;
import xtvapps.radiox.android.R;

/** Favorites, login, update and crash report through the activity and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	/**
	 * The account names double as the backend username keys in BackendStub.favorites and refused.
	 */
	static final String ANA = "ana@example.com", BOB = "bob@example.com";

	@After
	public void tearDown() {
		Stage.stop();
	}

	static String alert(Activity a) {
		return Stage.text(a, R.id.txtDialogActionsMessage);
	}

	/** Answers the login alert with yes and the account chooser with the name (null: none given). */
	static void chooseAccount(MainActivity a, String name) {
		a.findViewById(R.id.btnDialogActionsPositive).performClick();
		// 10505 is the request code the activity's account-chooser launch uses, as the first test
		// asserts. A null name stands for the chooser returning no account.
		a.onActivityResult(10505, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
	}

	/** Waits until a background task logged its failure with this message. */
	static void failed(String tag, String message) throws InterruptedException {
		// A task's failure is visible only as a logged throwable, so the message is matched
		// exactly.
		Stage.idleUntil(() -> ShadowLog.getLogsForTag(tag).stream()
				.anyMatch(l -> l.throwable != null && message.equals(l.throwable.getMessage())), 20000);
	}

	static List<String> codes(List<Station> stations) {
		List<String> codes = new ArrayList<>();
		for (Station s : stations) codes.add(s.code);
		return codes;
	}

	@Test
	public void favoriteButtonLogsInAddsAndRemoves() throws Exception {
		MainActivity a = Stage.started();
		a.selectStation(1);
		String code = a.currentStation.code;
		a.findViewById(R.id.btnFavorite).performClick();
		// Without a login, the favorite button first shows a login prompt instead of changing
		// anything.
		assertEquals(a.getString(R.string.login_required), alert(a));
		chooseAccount(a, ANA);
		assertEquals(10505, shadowOf(a).getNextStartedActivityForResult().requestCode);
		// After login, the pending favorite is sent without a second click.
		Stage.idleUntil(() -> BackendStub.favorites.containsKey(ANA) && BackendStub.favorites.get(ANA).contains(code), 20000);
		assertEquals(ANA, Stage.prefs().getString("username", null));

		a.listPanel.selectCategory("favorites");
		Stage.idleUntil(() -> "favorites".equals(a.lastCategoryType), 20000);
		assertEquals(Arrays.asList(code), codes(a.stations));
		a.selectStation(0);
		a.findViewById(R.id.btnFavorite).performClick();
		Stage.idleUntil(() -> BackendStub.favorites.get(ANA).isEmpty(), 20000);
		// The client's own favorites set is emptied along with the backend's.
		assertTrue(a.api.favorites.isEmpty());

		// the backend forgot the token: its reply is an object, and the list stays as it was
		List<Station> shown = a.stations;
		// With its tokens cleared, the backend answers the favorites request with an object
		// instead of a list, and the task fails.
		BackendStub.tokens.clear();
		a.listPanel.selectCategory("favorites");
		failed("Task", "Result is an object, but list was expected");
		// A failed load leaves the very same list object in place.
		assertSame(shown, a.stations);
	}

	@Test
	public void favoritesCategoryAsksForLoginThenLoadsThem() throws Exception {
		StubServer.start();
		BackendStub.favorites.put(BOB, new LinkedHashSet<>(Arrays.asList("costa", "elvis")));
		BackendStub.refused.add(ANA);
		MainActivity a = Stage.started();

		// a refused login: no token, nothing saved, nothing loaded
		Stage.click(a, R.id.lstCategories, 0);
		// A refused login stores no token, saves the username as "" rather than removing it, and
		// keeps the local category.
		chooseAccount(a, ANA);
		failed("Task", "account refused");
		assertNull(a.api.token);
		assertEquals("", Stage.prefs().getString("username", null));
		assertEquals("local", a.lastCategoryType);

		// no account on the device
		Stage.click(a, R.id.lstCategories, 0);
		chooseAccount(a, null);
		// Without any device account, the chooser result gives the no-accounts message instead of
		// a login.
		assertEquals(a.getString(R.string.no_user_accounts_on_this_device), alert(a));

		// several: a picker, then the picked one logs in and the favorites load
		AccountManager accounts = AccountManager.get(a);
		// With two accounts, an empty chooser result opens a picker listing both, and row 1 is
		// BOB.
		shadowOf(accounts).addAccount(new Account(ANA, "com.google"));
		shadowOf(accounts).addAccount(new Account(BOB, "com.google"));
		Stage.click(a, R.id.lstCategories, 0);
		chooseAccount(a, null);
		assertEquals(2, ((ListView) a.findViewById(R.id.lstDialogList)).getAdapter().getCount());
		Stage.click(a, R.id.lstDialogList, 1);
		Stage.idleUntil(() -> "favorites".equals(a.lastCategoryType), 20000);
		// BOB's favorites come back in the order they were stored.
		assertEquals(Arrays.asList("costa", "elvis"), codes(a.stations));
		assertEquals(BOB, Stage.prefs().getString("username", null));
	}

	@Test
	public void belowApi26TheAccountsPermissionComesFirst() throws Exception {
		MainActivity a = Stage.started();
		a.selectStation(0);
		// Below API 26, the accounts permission must be granted before the chooser is used, so the
		// prompt asks for permission first.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
		try {
			a.findViewById(R.id.btnFavorite).performClick();
			assertEquals(a.getString(R.string.login_grant_permissions_yes), ((TextView) a.findViewById(R.id.btnDialogActionsPositive)).getText().toString());
			a.findViewById(R.id.btnDialogActionsPositive).performClick();
			assertEquals("android.permission.GET_ACCOUNTS", shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
			// once granted, the only account logs in straight away and the favorite is added
			shadowOf(a.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
			// Once the permission is granted and the device has exactly one account, a second
			// click logs in with it directly.
			shadowOf(AccountManager.get(a)).addAccount(new Account(ANA, "com.google"));
			a.findViewById(R.id.btnFavorite).performClick();
			String code = a.currentStation.code;
			Stage.idleUntil(() -> BackendStub.favorites.containsKey(ANA) && BackendStub.favorites.get(ANA).contains(code), 20000);
		} finally {
			// SDK_INT is static for the whole test JVM, so it is set back to 35 whatever happens.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	static MainActivity offerUpdate() throws Exception {
		// A newer backend version is set before start, so the start-up check finds it and shows
		// the action dialog.
		BackendStub.version = 11;
		MainActivity a = Stage.start();
		Stage.idleUntil(() -> a.findViewById(R.id.modal_dialog_actions).getVisibility() == View.VISIBLE, 20000);
		return a;
	}

	@Test
	public void newerVersionDownloadsRefusesTheUnsignedPackageAndFinishes() throws Exception {
		MainActivity a = offerUpdate();
		assertEquals("Version 1.1 is available. Install it now?", alert(a));
		a.findViewById(R.id.btnDialogActionsPositive).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.updateInstallerPanel).getVisibility());
		Stage.idleUntil(a::isFinishing, 20000);
		File apk = new File(a.getFilesDir(), "apks/radiox.apk");
		// The full package is written to the app's files directory, but no installer activity is
		// started afterwards, and the activity finishes without loading stations.
		assertEquals(BackendStub.apk.length, apk.length());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(a.stations);
		Stage.stop();

		MainActivity b = offerUpdate();
		b.findViewById(R.id.btnDialogActionsPositive).performClick();
		// Cancelling mid-download also finishes the activity and leaves a shorter file.
		b.findViewById(R.id.btnUpdateInstallerCancel).performClick();
		Stage.idleUntil(b::isFinishing, 20000);
		assertTrue(apk.length() < BackendStub.apk.length);
		assertNull(shadowOf(b).getNextStartedActivity());
		Stage.stop();

		MainActivity c = offerUpdate();
		// Back on the update prompt finishes the activity at once.
		c.onBackPressed();
		assertTrue(c.isFinishing());
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedOnEvenWhenTheReportFails() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handed = new Throwable[1];
		// The recording handler stands where the platform handler was, so the app's reporter
		// passes exceptions on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		try {
			Stage.started();
			// a recreated activity's reporter replaces the earlier one: each crash is reported once
			Stage.controller.recreate();
			MainActivity a = Stage.controller.get();
			RuntimeException boom = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertEquals(1, BackendStub.crashes.size());
			assertEquals(a.api.deviceId, BackendStub.crashes.get(0).deviceId);
			assertTrue(BackendStub.crashes.get(0).stackTrace.startsWith("java.lang.RuntimeException: boom"));
			assertSame(boom, handed[0]);

			// Port 1 on localhost refuses the connection, so the report cannot be sent.
			a.api.baseUrl = "http://127.0.0.1:1/";
			RuntimeException unsent = new RuntimeException("unsent");
			try {
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), unsent);
			} catch (Exception reportFailed) {
			}
			// The exception is still passed on even when the report fails.
			assertSame(unsent, handed[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
