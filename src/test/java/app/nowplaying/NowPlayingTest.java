/*
 * Exercises how the app finds out what is playing on a station. Each test starts the activity
 * through Stage and calls slot() to pin the catalog's shared clock to a chosen kind of track slot.
 * It then reads metadata either through the activity's refresh loop, directly from a station's
 * source, or through FetchTask. Catalog.clockOffset and StubServer.routes are static and shared
 * across tests, so the tests put back any routes they swap out in finally blocks, and tearDown
 * stops the stage.
 */
package app.nowplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.Stage;
import app.common.TextUtils2;
import app.model.Station;
import app.model.StationInfo;
import app.resolver.providers.StreamTheWorldResolver;
import stub.Catalog;
import stub.StubServer;
import xtvapps.radiox.android.MainActivity;
import xtvapps.radiox.android.R;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

	@After
	public void tearDown() {
		Stage.stop();
	}

	/** Waits until 20 s are left of the stand-ins' track slot, then moves their clock by whole slots to one where slot % 4 == kind (3: a break). */
	static void slot(int kind) throws InterruptedException {
		// The wait condition holds while more than 20 s of the current slot remain, so no slot
		// boundary passes during the checks that follow. The offset then shifts the clock back by
		// whole slots: at slot index 10 with kind 0, floorMod(10, 4) is 2, the offset is -2 slots,
		// and the shifted slot is 8.
		long t = Catalog.trackMillis;
		Stage.idleUntil(() -> System.currentTimeMillis() % t < t - 20000, 25000);
		Catalog.clockOffset = -Math.floorMod(System.currentTimeMillis() / t - kind, 4) * t;
	}

	/**
	 * The source is looked up by station code in the registry and read directly, without going
	 * through FetchTask.
	 */
	static MetadataSource source(MainActivity a, String code) {
		// play's first source is the stream title, its own service the second
		return a.sourceRegistry.sourcesByStation.get(code).get(code.equals("play") ? 1 : 0);
	}

	@Test
	public void playingStationShowsItsTrackAfter3sThenEvery15s() throws Exception {
		MainActivity a = Stage.started();
		slot(0);
		a.selectStation(Stage.indexOf(a, "duna"));
		// Advancing the clock only means something once the refresh has been scheduled, so the
		// test waits for that first.
		Stage.idleUntil(() -> a.refreshScheduled, 10000);
		TextView song = a.findViewById(R.id.txtSongName), strip = a.findViewById(R.id.txtNowPlayingTitle);
		// The first pass checks the refresh 3 s after selection and the second checks the one 15 s
		// later, each on the Stage clock.
		for (long wait : new long[]{3000, 15000}) {
			Stage.advance(wait);
			Catalog.Track t = Catalog.current("duna");
			Stage.idleUntil(() -> t.title.contentEquals(song.getText()), 10000);
			assertTrue(strip.getText().toString().startsWith(t.artist + " - " + t.title + "\n"));
			// the session's metadata and so its notification
			Stage.idleUntil(() -> !Stage.notifications().isEmpty() && t.title.contentEquals(Stage.notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)), 10000);
			// the backend's store link
			assertEquals(View.VISIBLE, a.findViewById(R.id.btnStore1).getVisibility());
			// Moving the clock one track ahead makes the next pass expect a different title, so
			// the old text cannot satisfy it.
			Catalog.clockOffset += Catalog.trackMillis;
		}
	}

	@Test
	public void eachSourceReadsTheTrackItsServiceReports() throws Exception {
		MainActivity a = Stage.start();
		slot(0);
		// The source of every listed station is asked once, all while the clock is pinned to the
		// same slot.
		for (String code : "kohina,modfm,duna,elvis,progrock,extasy,ondacorta,smoothjazz,rockcristiano,beethoven,agricultura,rainwave,play".split(",")) {
			StationInfo info = source(a, code).fetchCurrent();
			// agricultura's program is the one at the device's clock, which the offset does not move
			Catalog.Track t = Catalog.track(code, code.equals("agricultura") ? (int) (-Catalog.clockOffset / Catalog.trackMillis) : 0);
			assertEquals(code, t.title, info.title);
			assertEquals(code, code.equals("agricultura") ? t.title : t.artist, info.artist);
			// Only these six services report an album. A null or empty album is compared as "".
			assertEquals(code, "kohina,progrock,ondacorta,smoothjazz,rockcristiano,rainwave".contains(code) ? t.album : "",
					TextUtils2.isEmpty(info.album) ? "" : info.album);
		}
		// The stream title carries the station name, then " | ", then "artist - title", and the
		// energeek source splits it.
		a.streamMetadata.put("title", "Energeek | Rita Vega - Calle Luna");
		StationInfo info = source(a, "energeek").fetchCurrent();
		assertEquals("Rita Vega", info.artist);
		assertEquals("Calle Luna", info.title);
	}

	@Test
	public void breaksAndNonTrackCuesShowNoTrack() throws Exception {
		MainActivity a = Stage.start();
		// Slot kind 3 puts every service on its break or non-track entry.
		slot(3);
		// centova's station identification, webrad's 25-minute-old entry, the "Música" block, openstream's empty title
		for (String code : "rockcristiano,beethoven,play,elvis".split(",")) assertNull(code, source(a, code).fetchCurrent());

		// The IMAGINA stream is resolved before the cue source is read. Its first fetch finds
		// nothing, and its event arrives asynchronously, which is why the test waits on
		// pendingEvent.
		new StreamTheWorldResolver().resolve("stw:IMAGINA");
		CuePointSource cue = (CuePointSource) source(a, "imagina");
		assertNull(cue.fetchCurrent());
		Stage.idleUntil(() -> cue.pendingEvent != null, 10000);
		assertEquals(Catalog.current("imagina").album, cue.fetchCurrent().album);
		// An ad cue replaces the track event, and the fetch then reports no track.
		cue.pendingEvent = "{\"type\":\"onCuePoint\",\"name\":\"ad\",\"parameters\":{\"cue_time_duration\":\"3000\"}}";
		assertNull(cue.fetchCurrent());
		// Closing the source ends its connection so it does not outlive the test.
		cue.close();
	}

	@Test
	public void fetchFallsBackToTheStreamTitleWhenTheSourceFails() throws Exception {
		MainActivity a = Stage.start();
		slot(0);
		Station duna = new Station();
		duna.code = "duna";
		// FetchTask's result only counts while its station is the registry's current request, as
		// the final null check shows.
		a.sourceRegistry.currentRequest = duna;
		// This stream title is what every fallback below must return.
		a.streamMetadata.put("title", "Nadie - Nada");
		assertEquals(Catalog.current("duna").title, ((StationInfo) new FetchTask(a.sourceRegistry, duna, null).work()).title);
		// routes.put returns the previous route list so it can be restored. An empty list leaves
		// the service unanswered, so the source fails.
		List<StubServer.Route> infiny = StubServer.routes.put("infiny.live", new ArrayList<>());
		try {
			assertEquals("Nada", ((StationInfo) new FetchTask(a.sourceRegistry, duna, null).work()).title);
		} finally {
			StubServer.routes.put("infiny.live", infiny);
		}
		// a body its source can't read, twice: the stream title both times, never the source's older track
		for (String[] source : new String[][]{{"duna", "infiny.live"}, {"beethoven", "api.webrad.io"}}) {
			// The first fetch is served normally, so the source has an older track it could fall
			// back to.
			Station station = new Station();
			station.code = source[0];
			a.sourceRegistry.currentRequest = station;
			assertEquals(Catalog.current(source[0]).title, ((StationInfo) new FetchTask(a.sourceRegistry, station, null).work()).title);
			List<StubServer.Route> served = StubServer.routes.put(source[1], List.of((ex, path, query) -> {
				StubServer.json(ex, "{\"result\":[]}");
				return true;
			}));
			try {
				for (int i = 0; i < 2; i++) assertEquals("Nada", ((StationInfo) new FetchTask(a.sourceRegistry, station, null).work()).title);
			} finally {
				StubServer.routes.put(source[1], served);
			}
		}
		// another station was asked for meanwhile
		a.sourceRegistry.currentRequest = new Station();
		// Once the current request is a different station, the task's work returns null instead of
		// a result.
		assertNull(new FetchTask(a.sourceRegistry, duna, null).work());
	}
}
