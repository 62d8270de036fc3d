/*
 * Covers playback from picking a station to the media service's player, notification and controls.
 * It also covers list wrap-around for next and previous, the retry schedule for a failing stream,
 * the stream link resolvers, and icon cropping. Most steps are asynchronous, so the tests drive
 * the Stage clock and poll with idleUntil. StreamStub.failing and the activity's static instance
 * are shared state that these tests change.
 */
package app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.Stage;
import app.player.MediaPlayerManager;
import app.player.PlaybackErrorListener;
import app.resolver.providers.OpenStreamResolver;
import app.resolver.providers.StreamTheWorldResolver;
import stub.StreamStub;
import stub.StubServer;
import xtvapps.radiox.android.MainActivity;
import xtvapps.radiox.android.R;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	@After
	public void tearDown() {
		Stage.stop();
	}

	@Test
	public void aPickedStationPlaysThroughTheServiceWithItsNotification() throws Exception {
		MainActivity activity = Stage.started();
		assertTrue(Stage.notifications().isEmpty());
		Stage.click(activity, R.id.radiosGrid, Stage.indexOf(activity, "imagina"));
		MediaPlayerManager player = Stage.service.player;
		ImageView background = activity.findViewById(R.id.panel_radio_background);
		// The test waits for both the player's active flag to clear and the blurred background to
		// be set before checking the panel.
		Stage.idleUntil(() -> !player.active && background.getDrawable() != null, 20000);

		assertTrue(activity.playerPanel.isShown() && !activity.listPanel.isShown());
		assertEquals("Imagina", Stage.text(activity, R.id.txtRadioTitle));
		assertEquals("AAC", Stage.text(activity, R.id.txtRadioSubTitle));
		Bitmap artwork = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgSelectedRadioIcon)).getDrawable()).getBitmap();
		Bitmap blurred = ((BitmapDrawable) background.getDrawable()).getBitmap();
		// Same width but different pixels shows that the background is a processed copy of the
		// icon.
		assertEquals(artwork.getWidth(), blurred.getWidth());
		assertFalse(artwork.sameAs(blurred));
		// the stw link resolves to the AAC mount, listed after the mp3 one
		assertTrue(activity.mediaId, activity.mediaId.startsWith("http://stw.streams.example/IMAGINAAAC.aac?sbmid="));
		// The activity's media id is exactly the URL the service's player opened.
		assertEquals(activity.mediaId, player.url);
		assertEquals(View.GONE, activity.playerPanel.loadingView.getVisibility());
		assertEquals("Imagina", Stage.notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		byte[] wave = activity.playerPanel.waveView.wave.clone();
		// The clock moves 48 ms per poll until the wave bytes change, which shows the wave view is
		// animating.
		Stage.idleUntil(() -> {
			Stage.advance(48);
			return !Arrays.equals(wave, activity.playerPanel.waveView.wave);
		}, 5000);

		// the play/pause button pauses (the service lets the stream go) and plays again
		ImageView button = activity.findViewById(R.id.btnPlayPause);
		button.performClick();
		// The button acts through the media session, so the test waits for the service's state,
		// not the view's.
		Stage.idleUntil(() -> Stage.service.state == PlaybackStateCompat.STATE_PAUSED, 5000);
		assertEquals(1, player.state);
		assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		Stage.idleUntil(() -> Stage.service.state == PlaybackStateCompat.STATE_PLAYING, 5000);
		assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		Stage.idleUntil(() -> player.player.engine.playbackInfo.state == 3, 5000);

		// an HLS station plays its playlist's segments
		activity.selectStation(Stage.indexOf(activity, "andina"));
		// Selecting another station replaces the URL on the same player object.
		Stage.idleUntil(() -> player.url.endsWith("/andina/live.m3u8") && !player.active, 20000);
	}

	@Test
	public void nextPrevDpadAndSkipWrapAroundTheList() throws Exception {
		MainActivity activity = Stage.started();
		int last = activity.stations.size() - 1;
		// Starting on the last station makes the next click wrap to index 0 and the previous click
		// wrap back.
		activity.selectStation(last);
		activity.findViewById(R.id.btnNext).performClick();
		assertEquals(0, activity.stationIndex);
		activity.findViewById(R.id.btnPrev).performClick();
		assertEquals(last, activity.stationIndex);
		// D-pad up moves forward and down moves back, and both wrap the same way the buttons do.
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertSame(activity.stations.get(0), activity.currentStation);
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertSame(activity.stations.get(last), activity.currentStation);
		MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(activity).getTransportControls();
		// The transport controls go through the media session, so their effect on stationIndex
		// arrives asynchronously.
		controls.skipToNext();
		Stage.idleUntil(() -> activity.stationIndex == 0, 5000);
		controls.skipToPrevious();
		Stage.idleUntil(() -> activity.stationIndex == last, 5000);
		String code = activity.stations.get(last).code;
		// Playback must follow the wrapped selection: the media id names the station and matches
		// the player's URL.
		Stage.idleUntil(() -> activity.mediaId.contains(code) && activity.mediaId.equals(Stage.service.player.url), 20000);
		assertEquals(activity.stations.get(last).name, Stage.text(activity, R.id.txtRadioTitle));

		// back shows the list, where the D-pad switches nothing; its now-playing strip opens the player again
		activity.onBackPressed();
		assertTrue(activity.listPanel.isShown() && !activity.playerPanel.isShown());
		// Back from the player only switches panels and does not finish the activity.
		assertFalse(activity.isFinishing());
		assertTrue(Stage.text(activity, R.id.txtNowPlayingTitle).startsWith(activity.stations.get(last).name));
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		// With the list shown, D-pad up leaves the selected index alone.
		assertEquals(last, activity.stationIndex);
		activity.findViewById(R.id.nowPlayingPanel).performClick();
		assertTrue(activity.playerPanel.isShown());
	}

	@Test
	public void aFailingStreamRetriesAfterGrowingDelaysUpToSevenTimes() throws Exception {
		// The station is marked as failing before start, so every prepare of its stream fails.
		StreamStub.failing.add("costa");
		MainActivity activity = Stage.started();
		activity.selectStation(Stage.indexOf(activity, "costa"));
		MediaPlayerManager player = Stage.service.player;
		Stage.idleUntil(() -> player.retryCount == 2, 20000);
		// each prepare puts a new source in the player's playlist: a new one is a new attempt
		for (int n = 2; n <= 7; n++) {
			// The delay before attempt n is (n - 1) * 4000 ms, so it is 4 s before attempt 2 and
			// 24 s before attempt 7. One millisecond short of the delay, the source is unchanged,
			// and one millisecond later it has been replaced.
			Object attempt = player.player.engine.holderSnapshots.get(0);
			Stage.advance((n - 1) * 4000 - 1);
			assertSame(attempt, player.player.engine.holderSnapshots.get(0));
			Stage.advance(1);
			assertNotSame(attempt, player.player.engine.holderSnapshots.get(0));
			int next = n + 1;
			Stage.idleUntil(() -> player.retryCount == next, 5000);
		}
		Object attempt = player.player.engine.holderSnapshots.get(0);
		// After the last retry, a full minute brings no new attempt, and both loading views stay
		// visible.
		Stage.advance(60000);
		assertSame(attempt, player.player.engine.holderSnapshots.get(0));
		assertEquals(View.VISIBLE, activity.playerPanel.loadingView.getVisibility());
		assertEquals(View.VISIBLE, activity.listPanel.loadingView.getVisibility());

		// with no activity at all, an error still starts a new sequence
		RadioActivity.instance = null;
		// With no activity and no listener, the error path must not depend on either of them.
		MediaPlayerManager.listener = null;
		player.active = false;
		new PlaybackErrorListener(player).onPlayerError(null);
		// A fresh error restarts the count at 1 and marks the player active again.
		assertEquals(1, player.retryCount);
		assertTrue(player.active);
	}

	@Test
	public void resolversHandTheirOwnLinksOnly() throws Exception {
		StubServer.start();
		assertNull(new StreamTheWorldResolver().resolve("stw:NOSUCH"));
		// Each resolver accepts only its own scheme. The openstream link maps to a direct stream
		// URL, and any other link or unknown mount gives null.
		assertEquals("http://streams.example/elvis/live.mp3", new OpenStreamResolver().resolve("https://listen.openstream.co/6340"));
		assertNull(new OpenStreamResolver().resolve("stw:IMAGINA"));
	}

	@Test
	public void iconsAreCroppedToACenteredSquareUnlessNearlySquare() {
		// transform needs none of the constructor's arguments.
		IconLoadTask task = new IconLoadTask(null, null, null);
		Bitmap wide = task.transform(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		assertEquals(100, wide.getWidth());
		assertEquals(100, wide.getHeight());
		// The 200x100 image keeps its middle square: x runs from 50 to 150 over the full height.
		assertTrue(shadowOf(wide).getDescription().contains("Rect(50, 0 - 150, 100)"));
		Bitmap tall = task.transform(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888));
		// The 100x300 image keeps y from 100 to 200.
		assertTrue(shadowOf(tall).getDescription().contains("Rect(0, 100 - 100, 200)"));
		Bitmap near = Bitmap.createBitmap(100, 98, Bitmap.Config.ARGB_8888);
		// 100x98 counts as nearly square, so the same bitmap object is returned uncropped.
		assertSame(near, task.transform(near));
	}
}
