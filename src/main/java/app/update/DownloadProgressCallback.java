package app.update;

import androidx.activity.d_2;

public final class DownloadProgressCallback extends d_2 {

    public final UpdateDialogBase dialog;

    @Override
    public boolean p(int downloaded, int total) {
        dialog.updateProgress(downloaded, total);
        return dialog.cancelled;
    }

    public DownloadProgressCallback(UpdateDialogBase dialog) {
        super(6);
        this.dialog = dialog;
    }

}
