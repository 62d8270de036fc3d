/*
 * On reset, requests the GET_ACCOUNTS permission at runtime; request code 37378 identifies this
 * request in the activity's permission result, and dismissing does nothing.
 */
package app.update;

import androidx.core.app.ActivityCompat;

import app.common.Task;
import app.player2.ProgressPanel;
import app.selector.SelectorListener;

public final class AccountPermissionStep extends SelectorListener {

    public final AccountSelectionBase dialog;
    public final Task listener;

    @Override
    public void onReset() {

        ActivityCompat.requestPermissions(dialog.activity,
                new String[]{"android.permission.GET_ACCOUNTS"},
                37378);
    }

    @Override
    public void onDismiss() {
    }

    public AccountPermissionStep(ProgressPanel dialog, AccountListCallback listener) {
        super();
        this.dialog = dialog;
        this.listener = listener;
    }

}
