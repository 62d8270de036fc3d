package app.base;

import android.content.Context;
import android.view.View;

/**
 * A part of the activity's window: finds its views in the activity and tells whether it is shown.
 */
public class PanelController<T extends BaseActivity> {
    public final T activity;
    public final Context context;

    public PanelController(T activity) {
        this.activity = activity;
        this.context = activity;
    }

    public View findView(int id) {
        return activity.findViewById(id);
    }

    public String getString(int id) {
        return activity.getString(id);
    }

    // the panel's root view; null when the panel has none
    public View getPanel() {
        return null;
    }

    // the view shown over the window while the panel works
    public View getOverlayView() {
        return getPanel();
    }

    public boolean isShown() {
        return getPanel().getVisibility() == View.VISIBLE;
    }
}
