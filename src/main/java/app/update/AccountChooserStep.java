/*
 * On reset, opens the system account picker limited to Google accounts and always prompts, using
 * request code 10505, which AccountSelectionBase.onActivityResult checks before passing the chosen
 * name on.
 */
package app.update;

import android.accounts.AccountManager;
import android.content.Intent;

import app.common.Task;

import app.player2.ProgressPanel;
import app.selector.SelectorListener;

public final class AccountChooserStep extends SelectorListener {

    public final AccountSelectionBase dialog;
    public final Task listener;

    @Override
    public void onReset() {

        Intent chooserIntent = AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, true, null, null, null, null);
        dialog.activity.startActivityForResult(chooserIntent, 10505);
    }

    @Override
    public void onDismiss() {
    }

    public AccountChooserStep(ProgressPanel dialog, AccountListCallback listener) {
        super();
        this.dialog = dialog;
        this.listener = listener;
    }

}
