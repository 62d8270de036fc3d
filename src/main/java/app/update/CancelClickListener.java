/*
 * Clicking the download container sets cancelled, which DownloadProgressCallback reports and
 * ApkDownloadTask checks before installing.
 */
package app.update;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

    public final UpdateDialogBase dialog;

    @Override
    public void onClick(View view) {
        dialog.cancelled = true;
    }

    public CancelClickListener(UpdateDialogBase dialog) {
        this.dialog = dialog;
    }

}
