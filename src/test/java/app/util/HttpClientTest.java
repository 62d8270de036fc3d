/*
 * Checks that HttpClient.downloadFile refuses a download larger than the free-space limit passed
 * in, before writing anything to the output.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.common.Task;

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

	@After
	public void tearDown() {
		Stage.stop();
	}

	@Test
	public void aDownloadTooBigForTheFreeSpaceIsRefused() throws Exception {
		StubServer.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The limit is one byte less than the package served, so the download must fail with an
		// IOException and leave the stream empty.
		assertThrows(IOException.class, () -> HttpClient.downloadFile("http://radio.example/radiox/services/getPackage.php", BackendStub.apk.length - 1, null, out, new Task()));
		assertEquals(0, out.size());
	}
}
