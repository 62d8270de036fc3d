package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import app.Stage;
import app.common.AppConfig;
import app.concurrent.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class d_2Test {

	@After
	public void tearDown() {
		Stage.stop();
	}

	@Test
	public void aFailingTaskIsLoggedAndGetsNoResult() throws Exception {
		TaskExecutor executor = new TaskExecutor(1, new Handler(Looper.getMainLooper()));
		AppConfig.init(executor, null, null);
		boolean[] result = {false};
		new d_2() {
			@Override
			public Object o() {
				throw new IllegalStateException("boom");
			}

			@Override
			public void s(Object o) {
				result[0] = true;
			}
		}.j();
		executor.pool.shutdown();
		executor.pool.awaitTermination(5, TimeUnit.SECONDS);
		Stage.advance(0);
		assertFalse(result[0]);
		assertEquals("boom", ShadowLog.getLogsForTag("d_2").get(0).throwable.getMessage());
	}
}
