package app.update;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.d_2;

import app.base.BaseActivity;
import app.base.PanelController;
import app.common.Callback;

public abstract class AccountSelectionBase<T extends BaseActivity> extends PanelController<T> {

    public boolean multipleAccounts;
    public d_2 task;
    public Callback callback;

    public AccountSelectionBase(T activity) {
        super(activity);
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void setAccountListener(d_2 task) {
        this.task = task;
    }

    // the account chooser's result (AccountChooserStep) hands the chosen name to the listener
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10505 && resultCode == Activity.RESULT_OK)
            task.q(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    @Override
    public final View getOverlayView() {
        return null;
    }
}
