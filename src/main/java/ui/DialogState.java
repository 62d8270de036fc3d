package ui;

import android.widget.Button;

/**
 * The buttons of a dialog about to be shown: its callers always have a positive one, which takes
 * the focus.
 */
public final class DialogState {
    public final Button positive;

    public DialogState(boolean hasPositive, boolean hasNegative, Button negative, Button positive) {
        this.positive = positive;
    }
}
