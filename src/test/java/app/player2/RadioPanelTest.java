package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Stage;
import app.model.StationInfo;
import xtvapps.radiox.android.MainActivity;
import xtvapps.radiox.android.R;

@RunWith(RobolectricTestRunner.class)
public class RadioPanelTest {

	@After
	public void tearDown() {
		Stage.stop();
	}

	// starts and picks the local station at position, waiting for its blurred artwork
	static MainActivity picked(int position) throws Exception {
		MainActivity activity = Stage.started();
		((GridView) activity.findViewById(R.id.radiosGrid)).performItemClick(null, position, position);
		ImageView background = activity.findViewById(R.id.panel_radio_background);
		Stage.idleUntil(() -> background.getDrawable() != null, 10000);
		return activity;
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(MainActivity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	@Test
	public void pickingAStationShowsItsNameStreamArtworkAndBlurredBackground() throws Exception {
		MainActivity activity = picked(2);

		assertTrue(shown(activity, R.id.panel_radio));
		assertFalse(shown(activity, R.id.panel_browse));
		assertEquals("Costa", text(activity, R.id.txtRadioTitle));
		assertEquals("High", text(activity, R.id.txtRadioSubTitle));
		BitmapDrawable artwork = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgSelectedRadioIcon)).getDrawable();
		BitmapDrawable blurred = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.panel_radio_background)).getDrawable();
		assertEquals(artwork.getBitmap().getWidth(), blurred.getBitmap().getWidth());
		assertFalse(artwork.getBitmap().sameAs(blurred.getBitmap()));
	}

	@Test
	public void backStripKeysAndButtonsSwitch() throws Exception {
		MainActivity activity = picked(0);
		int last = activity.stations.size() - 1;

		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(activity.stations.get(last), activity.currentStation);
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(0, activity.stationIndex);
		activity.findViewById(R.id.btnNext).performClick();
		activity.findViewById(R.id.btnNext).performClick();
		activity.findViewById(R.id.btnPrev).performClick();
		assertEquals(activity.stations.get(1), activity.currentStation);
		assertEquals(activity.stations.get(1).name, text(activity, R.id.txtRadioTitle));

		activity.onBackPressed();
		assertTrue(shown(activity, R.id.panel_browse));
		assertFalse(shown(activity, R.id.panel_radio));
		assertFalse(activity.isFinishing());
		assertTrue(text(activity, R.id.txtNowPlayingTitle).startsWith("Andina Chile"));
		activity.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(1, activity.stationIndex);

		activity.findViewById(R.id.nowPlayingPanel).performClick();
		assertTrue(shown(activity, R.id.panel_radio));
		assertFalse(shown(activity, R.id.panel_browse));
	}

	@Test
	public void theWebButtonShowsTheRadiosCodeUntilBack() throws Exception {
		MainActivity activity = picked(0);
		activity.findViewById(R.id.btnRadioWeb).performClick();

		assertTrue(shown(activity, fts.android.R.id.modal_dialog_custom));
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgStoreCode)).getDrawable()).getBitmap());
		assertEquals(activity.getString(R.string.scan_radio_info), text(activity, R.id.txtStoreCodeHelp));
		activity.onBackPressed();
		assertFalse(shown(activity, fts.android.R.id.modal_dialog_custom));
		assertTrue(shown(activity, R.id.panel_radio));
	}

	@Test
	public void storeButtonsFollowTheLinksAndNameTheirService() throws Exception {
		MainActivity activity = picked(0);
		StationInfo info = new StationInfo();
		info.artist = "Los Andes";
		info.title = "Cordillera";
		info.storeLinks.put("tidal", "https://tidal.example/t");
		info.storeLinks.put("artist", "https://artist.example/a");
		activity.showMetadata(info);
		assertEquals(View.GONE, activity.findViewById(R.id.btnStore3).getVisibility());

		activity.findViewById(R.id.btnStore1).performClick();
		assertEquals("Scan this code to find this song on Tidal.", text(activity, R.id.txtStoreCodeHelp));
		activity.onBackPressed();
		activity.findViewById(R.id.btnStore2).performClick();
		assertTrue(shown(activity, fts.android.R.id.modal_dialog_custom));
		assertEquals(activity.getString(R.string.store_title_artist), text(activity, R.id.txtStoreCodeHelp));
	}
}
