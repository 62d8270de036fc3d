package app.update;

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

    @Override
    public final View getOverlayView() {
        return null;
    }
}
