/*
 * Removes a station from favorites. In the background it drops the station's code from the session
 * favorites and saves that code with the value 2. Afterwards it invokes the done callback.
 */
package app.radio;

import app.common.BackgroundTask;
import app.common.Callback;
import app.model.Station;
import app.player2.FavoriteDoneCallback;

import java.io.IOException;

public final class StationRemoveTask extends BackgroundTask {

    public final RadioActivity activity;
    public final Station station;
    public final Callback target;

    @Override
    public final void doInBackground() throws IOException {
        RadioSession session = this.activity.api;
        session.favorites.remove(station.code);
        session.saveFavorite(station.code, 2);
    }

    @Override
    public final void onPostExecute() {
        // This runs after doInBackground has removed and saved the favorite.
        this.target.call();
    }

    public StationRemoveTask(RadioActivity activity, Station station, FavoriteDoneCallback callback) {
        this.activity = activity;
        this.station = station;
        this.target = callback;
    }
}
