package ui;

import android.view.View;

import app.base.BaseActivity;

/**
 * A dialog button: 0 is the positive one, 1 the negative one. Closes the dialog, then tells its
 * listener.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final ModalUtils modals;
    public final BaseActivity activity;
    public final int which;

    @Override
    public final void onClick(View view) {
        modals.close(activity, which);
    }

    public DialogButtonListener(ModalUtils modals, BaseActivity activity, int which) {
        this.modals = modals;
        this.activity = activity;
        this.which = which;
    }
}
