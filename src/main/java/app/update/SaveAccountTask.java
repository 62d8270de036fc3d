package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import app.base.PanelController;
import app.common.BackgroundTask;
import app.player2.ProgressPanel;
import app.radio.RadioActivity;
import app.radio.RadioSession;

public final class SaveAccountTask extends BackgroundTask {

    public final AccountSelectionBase dialog;
    public final String token;

    @Override
    public void doInBackground() throws IOException {

        String name = this.token;
        AccountSelectionBase dialog = this.dialog;
        PanelController panel = (ProgressPanel) dialog;
        RadioSession api = ((RadioActivity) panel.activity).api;

        api.username = name;
        api.login();

        RadioActivity activity = (RadioActivity) panel.activity;
        SharedPreferences prefs = activity.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        activity.savePreferences(prefsEditor);
        prefsEditor.commit();

    }

    @Override
    public void onPostExecute() {
        dialog.callback.call();
    }

    public SaveAccountTask(AccountSelectionBase dialog, String token) {
        super();
        this.dialog = dialog;
        this.token = token;
    }

}
