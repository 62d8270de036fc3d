package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.activity.d_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.Stage;
import stub.BackendStub;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	static final String URL = "http://radio.example/radiox/services/getPackage.php";

	@After
	public void tearDown() {
		Stage.stop();
	}

	@Test
	public void aDownloadTooBigForTheFreeSpaceIsRefused() throws Exception {
		StubServer.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertThrows(IOException.class, () -> HttpClient.downloadFile(URL, BackendStub.apk.length - 1, null, out, new d_2()));
		assertEquals(0, out.size());
	}

	@Test
	public void progressReturningTrueStopsTheDownload() throws Exception {
		StubServer.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] calls = {0};
		HttpClient.downloadFile(URL, Long.MAX_VALUE, null, out, new d_2() {
			@Override
			public boolean p(int done, int total) {
				assertEquals(BackendStub.apk.length, total);
				return ++calls[0] > 0;
			}
		});
		assertEquals(1, calls[0]);
		assertTrue(out.size() < BackendStub.apk.length);
	}
}
