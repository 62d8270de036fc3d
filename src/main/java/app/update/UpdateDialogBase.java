/*
 * Base for the update panel: it owns the progress bar, title, status text and container views, and
 * the cancelled flag that the download callbacks read; it also starts the update check.
 */
package app.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base.BaseActivity;
import app.base.PanelController;
import app.common.AppConfig;
import app.common.Callback;
import app.common.TextUtils2;
import app.player2.UpdateInstallerPanel;

public abstract class UpdateDialogBase<T extends BaseActivity> extends PanelController<T> {

    public ProgressBar progressBar;
    public TextView titleText;
    public TextView statusText;
    public View container;
    public boolean cancelled;
    public long lastUpdateTime;

    public final void updateProgress(final int progress, final int max) {

        long now = System.currentTimeMillis();
        // Calls less than 100 ms after the last shown update are dropped, so the display redraws
        // at most about ten times a second.
        if (now - lastUpdateTime < 100)
            return;
        lastUpdateTime = now;

        Runnable update = new Runnable() {
            @Override
            public void run() {
                // A max of 0 means no size is known, as in updateProgress(0, 0) when a download
                // starts, and clears the bar and the text.
                if (max == 0) {
                    progressBar.setProgress(0);
                    progressBar.setMax(0);
                    statusText.setText("");
                } else {
                    progressBar.setProgress(progress);
                    progressBar.setMax(max);
                    String text = String.format("%s / %s", TextUtils2.formatSize(progress), TextUtils2.formatSize(max));
                    statusText.setText(text);
                }
            }
        };

        // The views are touched only inside the posted Runnable, on the executor's handler.
        AppConfig.instance.executor.handler.postDelayed(update, 0);
    }

    // asks the backend for its version; the listener runs when there is no newer one
    public final void checkUpdatesAsync(Callback listener) {
        new UpdateCheckTask((UpdateInstallerPanel) this, listener).execute();
    }

    public UpdateDialogBase(T activity) {
        super(activity);
    }

}
