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

        AccountSelectionBase dialog = this.dialog;

        Intent adminIntent = AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, true, null, null, null, null);
        (dialog).activity.startActivityForResult(adminIntent, 10505);
    }

    @Override
    public void onDismiss() {
        Task listener = this.listener;
        listener.getClass();
    }

    public AccountChooserStep(ProgressPanel dialog, AccountListCallback listener) {
        super();
        this.dialog = dialog;
        this.listener = listener;
    }

}
