/*
 * Hands the name picked in the account selector to a new SaveAccountTask, which logs in with it
 * and saves preferences.
 */
package app.update;

import app.selector.SelectorListener;

public final class AccountSelectedStep extends SelectorListener {

    public final AccountSelectionBase dialog;

    @Override
    public void onTagSelected(String result) {

        new SaveAccountTask(dialog, result).execute();
    }

    public AccountSelectedStep(AccountSelectionBase dialog) {
        super();
        this.dialog = dialog;
    }
}
