package app.common;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.Stage;
import xtvapps.radiox.android.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
	final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void tearDown() {
		Stage.stop();
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void aFailedReportStillReachesThePreviousHandler() throws Exception {
		Throwable[] handed = {null};
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handed[0] = error);
		MainActivity activity = Stage.start();
		activity.api.baseUrl = "http://127.0.0.1:1/";
		Throwable crash = new RuntimeException("crash");
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		} catch (Exception reportFailed) {
		}
		assertSame(crash, handed[0]);
	}
}
