package ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.adapter.CategoryAdapter;
import app.base.BaseActivity;
import app.common.TextUtils2;
import app.selector.SelectorItem;
import app.selector.SelectorListener;

import fts.android.R;

/**
 * Modal dialogs drawn in the activity's own layout: each is a root view, GONE until shown, whose
 * click (back) closes it.
 */
public final class ModalUtils {
    /**
     * The listener of the open alert or selector; closing the dialog clears it.
     */
    public SelectorListener listener;

    public static boolean isOpen(View modal) {
        return modal.getVisibility() == View.VISIBLE;
    }

    public static void show(BaseActivity activity, int modalId, DialogState state) {
        activity.findViewById(modalId).setVisibility(View.VISIBLE);
        state.positive.requestFocus();
    }

    public final void hide(BaseActivity activity, int modalId) {
        activity.findViewById(modalId).setVisibility(View.GONE);
        this.listener = null;
    }

    // closes the dialogs that have buttons, then hands the button (0 positive, 1 negative) to the
    // open one's listener
    public final void close(BaseActivity activity, int which) {
        SelectorListener listener = this.listener;
        hide(activity, R.id.modal_dialog_actions);
        hide(activity, R.id.modal_dialog_custom);
        if (listener == null) {
            return;
        }
        if (which == 0) {
            listener.onReset();
        } else {
            listener.onDismiss();
        }
    }

    /**
     * A message with a positive button and, when negativeOrNull is not empty, a negative one.
     */
    public final void showAlert(Context context, String text, String ok, String negativeOrNull, SelectorListener listener) {
        BaseActivity activity = (BaseActivity) context;
        int modalId = R.id.modal_dialog_actions;
        activity.findViewById(modalId).setOnClickListener(new CustomDialogClickListener(this, activity, modalId, listener));
        ((TextView) activity.findViewById(R.id.txtDialogActionsMessage)).setText(text);
        Button btnPositive = (Button) activity.findViewById(R.id.btnDialogActionsPositive);
        Button btnNegative = (Button) activity.findViewById(R.id.btnDialogActionsNegative);
        btnPositive.setText(ok);
        btnPositive.setOnClickListener(new DialogButtonListener(this, activity, 0));
        boolean showNegative = !TextUtils2.isEmpty(negativeOrNull);
        if (showNegative) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(negativeOrNull);
            btnNegative.setOnClickListener(new DialogButtonListener(this, activity, 1));
        } else {
            btnNegative.setVisibility(View.GONE);
        }
        this.listener = listener;
        show(activity, modalId, new DialogState(true, showNegative, btnNegative, btnPositive));
    }

    /**
     * A titled list of the items' titles; picking one hands its value to onTagSelected.
     */
    public final void showSelector(Context context, final List<SelectorItem> items, String title, final SelectorListener listener) {
        final BaseActivity activity = (BaseActivity) context;
        final int modalId = R.id.modal_dialog_list;
        activity.findViewById(modalId).setOnClickListener(new CustomDialogClickListener(this, activity, modalId, listener));
        ((TextView) activity.findViewById(R.id.txtDialogListTitle)).setText(title);
        ListView list = (ListView) activity.findViewById(R.id.lstDialogList);
        list.setAdapter(new CategoryAdapter(activity, items, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hide(activity, modalId);
                listener.onTagSelected(items.get(position).value);
            }
        });
        this.listener = listener;
        activity.findViewById(modalId).setVisibility(View.VISIBLE);
        list.requestFocus();
    }
}
