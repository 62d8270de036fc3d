package app.common;

import androidx.activity.d_2;

/**
 * A d_2 task whose work returns nothing: j() runs doInBackground off the main thread, then
 * onPostExecute on it (skipped, and the failure logged, when the work throws).
 */
public abstract class BackgroundTask extends d_2 {

    public abstract void doInBackground() throws Exception;

    public void onPostExecute() {
    }

    @Override
    public final Object o() throws Exception {
        doInBackground();
        return null;
    }

    @Override
    public final void s(Object result) {
        onPostExecute();
    }
}
