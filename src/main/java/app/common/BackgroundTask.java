package app.common;

/**
 * A Task whose work returns nothing: execute() runs doInBackground off the main thread, then
 * onPostExecute on it (skipped, and the failure logged, when the work throws).
 */
public abstract class BackgroundTask extends Task {

    public abstract void doInBackground() throws Exception;

    public void onPostExecute() {
    }

    @Override
    public final Object work() throws Exception {
        doInBackground();
        return null;
    }

    @Override
    public final void onDone(Object result) {
        onPostExecute();
    }
}
