package ui;

import android.widget.Button;

/**
 * The buttons of a dialog about to be shown: which ones show, and which takes the focus.
 */
public final class DialogState {
    public final boolean hasPositive;
    public final boolean hasNegative;
    public final Button negative;
    public final Button positive;

    public DialogState(boolean hasPositive, boolean hasNegative, Button negative, Button positive) {
        this.hasPositive = hasPositive;
        this.hasNegative = hasNegative;
        this.negative = negative;
        this.positive = positive;
    }
}
