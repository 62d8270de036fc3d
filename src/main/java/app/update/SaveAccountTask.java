/*
 * doInBackground makes the chosen account the session username, logs in, and stores the activity's
 * preferences in the private "main" file. onPostExecute then runs the dialog's callback.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import app.common.BackgroundTask;
import app.player2.ProgressPanel;
import app.radio.RadioActivity;
import app.radio.RadioSession;

public final class SaveAccountTask extends BackgroundTask {

    public final AccountSelectionBase dialog;
    public final String accountName;

    @Override
    public void doInBackground() throws IOException {

        ProgressPanel panel = (ProgressPanel) dialog;
        RadioSession api = panel.activity.api;

        // username has to be set before login, which reads it to choose between an anonymous and a
        // named login.
        api.username = accountName;
        api.login();

        RadioActivity activity = panel.activity;
        SharedPreferences prefs = activity.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        activity.savePreferences(prefsEditor);
        // commit writes synchronously and returns only after the preferences are stored.
        prefsEditor.commit();

    }

    @Override
    public void onPostExecute() {
        dialog.callback.call();
    }

    public SaveAccountTask(AccountSelectionBase dialog, String accountName) {
        super();
        this.dialog = dialog;
        this.accountName = accountName;
    }

}
