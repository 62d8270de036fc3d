package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		List<Station> before = activity.stations;
		((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
		Stage.idleUntil(() -> activity.stations != before, 10000);
	}

	@Test
	public void aCategoryClickLoadsItsStations() throws Exception {
		MainActivity activity = Stage.started();
		click(activity, R.id.lstCategories, 2);

		assertEquals("not_local", activity.lastCategoryType);
		assertEquals(9, activity.stations.size());
		for (Station station : activity.stations) assertFalse(Catalog.station(station.code).local);
		assertEquals(9, ((GridView) activity.findViewById(R.id.radiosGrid)).getAdapter().getCount());
	}

	@Test
	public void genresPicksATagAmongAllThenLoadsItsStations() throws Exception {
		MainActivity activity = Stage.started();
		ListView categories = activity.findViewById(R.id.lstCategories);
		categories.performItemClick(null, categories.getCount() - 1, 0);
		ListView picker = activity.findViewById(fts.android.R.id.lstDialogList);
		assertTrue(picker.isShown());
		assertEquals(Catalog.tags.size(), picker.getAdapter().getCount());

		click(activity, fts.android.R.id.lstDialogList, 2);

		assertFalse(picker.isShown());
		assertEquals("genres", activity.lastCategoryType);
		for (Station station : activity.stations) assertTrue(Catalog.station(station.code).tags.contains("jazz"));
		assertEquals(2, activity.stations.size());
	}

	@Test
	public void favoritesComeFirstWhenTheUserHasAnyAndOneStationHidesPrevNext() throws Exception {
		StubServer.start();
		BackendStub.favorites.put("ana", new LinkedHashSet<>(Arrays.asList("duna")));
		RuntimeEnvironment.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE).edit()
				.putString("username", "ana").putString("device_id", "tv.1").commit();
		MainActivity activity = Stage.started();

		assertEquals("favorites", activity.lastCategoryType);
		assertEquals("duna", activity.stations.get(0).code);
		assertEquals(1, activity.stations.size());
		assertEquals(View.GONE, activity.findViewById(R.id.btnPrev).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnNext).getVisibility());
	}
}
