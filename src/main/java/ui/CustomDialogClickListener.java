package ui;

import android.view.View;

import app.base.BaseActivity;
import app.selector.SelectorListener;

/**
 * A click on a dialog's root view (outside its box, or back): closes the dialog and dismisses its
 * listener, when it has one.
 */
public final class CustomDialogClickListener implements View.OnClickListener {
    public final ModalUtils modals;
    public final BaseActivity activity;
    public final int modalId;
    public final SelectorListener listener;

    @Override
    public final void onClick(View view) {
        modals.hide(activity, modalId);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public CustomDialogClickListener(ModalUtils modals, BaseActivity activity, int modalId, SelectorListener listener) {
        this.modals = modals;
        this.activity = activity;
        this.modalId = modalId;
        this.listener = listener;
    }
}
