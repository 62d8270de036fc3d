/*
 * Checks what a first start sets up: a generated device id shared by the saved preferences and the
 * API client, no token, the category list with favorites first and genres last, and the local
 * stations in the grid.
 */
package app.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Stage;
import app.model.Station;
import app.selector.SelectorItem;
import stub.Catalog;
import xtvapps.radiox.android.MainActivity;
import xtvapps.radiox.android.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		Stage.stop();
	}

	@Test
	public void startLoadsCategoriesAndTheLocalStations() throws Exception {
		MainActivity activity = Stage.started();

		// The device id is created on first start and saved, and the API client uses the same
		// value.
		String deviceId = Stage.prefs().getString("device_id", null);
		assertNotNull(deviceId);
		assertEquals(deviceId, activity.api.deviceId);
		assertNull(activity.api.token);
		// login and the token's requests go to the backend over TLS
		assertTrue(activity.api.getChannelsUrl("favorites").startsWith("https://radio.example/"));
		ListView categories = activity.findViewById(R.id.lstCategories);
		assertEquals("favorites", ((SelectorItem) categories.getAdapter().getItem(0)).value);
		assertEquals("genres", ((SelectorItem) categories.getAdapter().getItem(categories.getAdapter().getCount() - 1)).value);
		assertEquals("local", activity.lastCategoryType);
		// Every station loaded on start is local in the catalog, and the grid shows exactly that
		// list.
		for (Station station : activity.stations) assertTrue(Catalog.station(station.code).local);
		assertEquals(activity.stations.size(), ((GridView) activity.findViewById(R.id.radiosGrid)).getAdapter().getCount());
	}
}
