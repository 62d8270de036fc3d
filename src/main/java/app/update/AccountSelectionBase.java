/*
 * Base for panels that pick a user account: it holds the multipleAccounts choice, the Task that
 * receives an account name, and the Callback run after the account is saved. setAccountListener
 * has to be called before the chooser returns, because onActivityResult calls task directly.
 */
package app.update;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.common.Task;

import app.base.BaseActivity;
import app.base.PanelController;
import app.common.Callback;

public abstract class AccountSelectionBase<T extends BaseActivity> extends PanelController<T> {

    public boolean multipleAccounts;
    public Task task;
    public Callback callback;

    public AccountSelectionBase(T activity) {
        super(activity);
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void setAccountListener(Task task) {
        this.task = task;
    }

    // the account chooser's result (AccountChooserStep) hands the chosen name to the listener
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code is ignored, so the listener hears nothing.
        if (requestCode == 10505 && resultCode == Activity.RESULT_OK)
            task.onResult(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    @Override
    public final View getOverlayView() {
        return null;
    }
}
