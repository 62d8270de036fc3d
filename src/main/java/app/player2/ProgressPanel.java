/*
 * Ties AccountSelectionBase to RadioActivity and adds no state or behavior of its own.
 */
package app.player2;

import app.radio.RadioActivity;
import app.update.AccountSelectionBase;

public final class ProgressPanel extends AccountSelectionBase<RadioActivity> {
    public ProgressPanel(RadioActivity radioActivity) {
        super(radioActivity);
    }
}
