package app.common;

import android.util.Log;

import app.concurrent.TaskExecutor;

/**
 * Work run on the background executor by j(), followed by onPostExecute on the main thread.
 */
public abstract class BackgroundTask {

    public abstract void doInBackground() throws Exception;

    public void onPostExecute() {
    }

    // a failure in doInBackground is logged and onPostExecute is skipped
    public final void j() {
        final TaskExecutor executor = AppConfig.instance.executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } catch (Throwable e) {
                    Log.e("BackgroundTask", "task failed", e);
                    return;
                }
                executor.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        });
    }
}
