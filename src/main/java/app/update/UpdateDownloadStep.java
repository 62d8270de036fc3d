/*
 * Confirming the update alert prepares the dialog for downloading. It shows the target version,
 * clears the progress display, makes the container a cancel button, resets cancelled and starts
 * ApkDownloadTask. Dismissing the alert finishes the activity.
 */
package app.update;

import android.view.View;

import fts.android.R;

import app.core.UpdateInfo;
import app.selector.SelectorListener;

public final class UpdateDownloadStep extends SelectorListener {

    public final UpdateDialogBase dialog;
    public final UpdateInfo info;

    @Override
    public void onReset() {

        DownloadProgressCallback onProgress = new DownloadProgressCallback(dialog);

        String message = String.format(dialog.getString(R.string.update_download_info), info.versionName);
        dialog.titleText.setText(message);
        dialog.updateProgress(0, 0);

        View container = dialog.container;
        container.setOnClickListener(new CancelClickListener(dialog));
        container.requestFocus();
        // Cleared before the task starts so that a cancel left over from an earlier run cannot
        // stop this one.
        dialog.cancelled = false;
        dialog.getOverlayView().setVisibility(View.VISIBLE);

        new ApkDownloadTask(dialog, onProgress).execute();
    }

    @Override
    public void onDismiss() {
        dialog.activity.finish();
    }

    public UpdateDownloadStep(UpdateDialogBase dialog, UpdateInfo data) {
        super();
        this.dialog = dialog;
        this.info = data;
    }

}
