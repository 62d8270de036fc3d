/*
 * Drives the station browser's category list and station grid through clicks on the live activity.
 * Tests check which stations a category loads, that the last category and station come back on the
 * next start, the genre tag picker, and how a saved user's favorites are shown first. Catalog and
 * BackendStub supply the data each assertion is checked against.
 */
package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import app.Stage;
import app.model.Station;
import stub.BackendStub;
import stub.Catalog;
import stub.StubServer;
import xtvapps.radiox.android.MainActivity;
import xtvapps.radiox.android.R;

@RunWith(RobolectricTestRunner.class)
public class BrowsePanelTest {

	@After
	public void tearDown() {
		Stage.stop();
	}

	// clicks an item of the list and waits for the stations it loads
	static void click(MainActivity activity, int listId, int position) throws Exception {
		// The wait compares list references, so it ends when the activity replaces its list, even
		// if the new list has the same contents.
		List<Station> before = activity.stations;
		Stage.click(activity, listId, position);
		Stage.idleUntil(() -> activity.stations != before, 10000);
	}

	@Test
	public void aCategoryLoadsItsStationsAndComesBackWithTheStationOnTheNextStart() throws Exception {
		MainActivity a = Stage.started();
		// Category position 2 is the non-local one, as the assertions that follow show.
		click(a, R.id.lstCategories, 2);
		assertEquals("not_local", a.lastCategoryType);
		assertEquals(9, a.stations.size());
		for (Station station : a.stations) assertFalse(Catalog.station(station.code).local);
		assertEquals(9, ((GridView) a.findViewById(R.id.radiosGrid)).getAdapter().getCount());
		Stage.click(a, R.id.radiosGrid, 2);
		String code = a.stations.get(2).code;
		// The pick is saved asynchronously under last_radio. The restart below only proves
		// something once that value is written.
		Stage.idleUntil(() -> code.equals(Stage.prefs().getString("last_radio", null)), 20000);
		Stage.stop();

		// The second start reads the saved category and station back and opens the player panel on
		// that station.
		MainActivity b = Stage.start();
		Stage.idleUntil(() -> b.currentStation != null, 20000);
		assertEquals("not_local", b.lastCategoryType);
		assertEquals(code, b.currentStation.code);
		assertTrue(b.playerPanel.isShown());
	}

	@Test
	public void genresPicksATagAmongAllThenLoadsItsStations() throws Exception {
		MainActivity activity = Stage.started();
		// Genres is the last category, so the click goes to count - 1.
		Stage.click(activity, R.id.lstCategories, ((ListView) activity.findViewById(R.id.lstCategories)).getCount() - 1);
		ListView picker = activity.findViewById(fts.android.R.id.lstDialogList);
		assertTrue(picker.isShown());
		// The picker lists every tag in the catalog, one row per tag.
		assertEquals(Catalog.tags.size(), picker.getAdapter().getCount());

		// Row 2 is the jazz tag, which matches two catalog stations.
		click(activity, fts.android.R.id.lstDialogList, 2);

		assertFalse(picker.isShown());
		assertEquals("genres", activity.lastCategoryType);
		for (Station station : activity.stations) assertTrue(Catalog.station(station.code).tags.contains("jazz"));
		assertEquals(2, activity.stations.size());
	}

	@Test
	public void favoritesComeFirstWhenTheUserHasAnyAndOneStationHidesPrevNext() throws Exception {
		StubServer.start();
		// The favorites and the saved username and device id are set before the activity starts,
		// so the first load already sees a logged-in user.
		BackendStub.favorites.put("ana", new LinkedHashSet<>(Arrays.asList("duna")));
		Stage.prefs().edit().putString("username", "ana").putString("device_id", "tv.1").commit();
		MainActivity activity = Stage.started();

		assertEquals("favorites", activity.lastCategoryType);
		assertEquals("duna", activity.stations.get(0).code);
		assertEquals(1, activity.stations.size());
		// With a single station there is nothing to step to, so both stepping buttons are hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.btnPrev).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnNext).getVisibility());
	}
}
