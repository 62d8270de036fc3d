/*
 * Passes download progress to the dialog's throttled display and returns its cancelled flag, so
 * true means the user cancelled.
 */
package app.update;

import app.common.Task;

public final class DownloadProgressCallback extends Task {

    public final UpdateDialogBase dialog;

    @Override
    public boolean onProgress(int downloaded, int total) {
        dialog.updateProgress(downloaded, total);
        return dialog.cancelled;
    }

    public DownloadProgressCallback(UpdateDialogBase dialog) {
        this.dialog = dialog;
    }

}
