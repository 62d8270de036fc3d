/*
 * Checks the player panel's QR-code dialog, which opens from the web button and from each store
 * button, and closes with back. It also checks how showMetadata assigns a StationInfo's store
 * links to the store buttons and chooses each code's help text.
 */
package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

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

	@Test
	public void theWebAndStoreButtonsShowTheirCodeUntilBack() throws Exception {
		MainActivity activity = Stage.started();
		activity.selectStation(0);
		activity.findViewById(R.id.btnRadioWeb).performClick();
		assertTrue(activity.findViewById(fts.android.R.id.modal_dialog_custom).isShown());
		// The dialog shows a generated code bitmap, not a placeholder.
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgStoreCode)).getDrawable()).getBitmap());
		assertEquals(activity.getString(R.string.scan_radio_info), Stage.text(activity, R.id.txtStoreCodeHelp));
		activity.onBackPressed();
		assertFalse(activity.findViewById(fts.android.R.id.modal_dialog_custom).isShown());
		assertTrue(activity.playerPanel.isShown());

		// one store button a link, named after its service
		StationInfo info = new StationInfo();
		// Two links fill the first two store buttons in the order they were added, so the third
		// stays hidden.
		info.artist = "Los Andes";
		info.title = "Cordillera";
		info.storeLinks.put("tidal", "https://tidal.example/t");
		info.storeLinks.put("artist", "https://artist.example/a");
		activity.showMetadata(info);
		assertEquals(View.GONE, activity.findViewById(R.id.btnStore3).getVisibility());
		activity.findViewById(R.id.btnStore1).performClick();
		// A named service's text is built from its key, so "tidal" reads as Tidal.
		assertEquals("Scan this code to find this song on Tidal.", Stage.text(activity, R.id.txtStoreCodeHelp));
		activity.onBackPressed();
		activity.findViewById(R.id.btnStore2).performClick();
		// The "artist" key uses its own fixed string instead of a service name.
		assertEquals(activity.getString(R.string.store_title_artist), Stage.text(activity, R.id.txtStoreCodeHelp));
	}
}
