/*
 * Takes an account name, or null meaning one should be looked up, and ends by starting
 * SaveAccountTask with the chosen name. With null it lists the device's Google accounts. No
 * accounts shows an alert and stops; several accounts with multipleAccounts set open a selector
 * whose choice goes through AccountSelectedStep; otherwise the first account is used.
 */
package app.update;

import android.accounts.Account;
import android.accounts.AccountManager;

import app.common.Task;

import fts.android.R;

import java.util.ArrayList;
import java.util.List;

import app.player2.ProgressPanel;
import app.selector.SelectorItem;
import app.util.HttpClient;

public final class AccountListCallback extends Task {

    public final AccountSelectionBase dialog;

    @Override
    public void onResult(Object result) {

        String selectedAccount = (String) result;
        if (selectedAccount == null) {
            AccountManager accountsManager = AccountManager.get(dialog.activity);
            Account[] accounts = accountsManager.getAccountsByType("com.google");

            List<String> names;
            // An empty array is folded into the null case so that one check covers both.
            if (accounts != null && accounts.length != 0) {
                names = new ArrayList<>();
                for (Account account : accounts)
                    names.add(account.name);
            } else {
                names = null;
            }
            if (names == null || names.isEmpty()) {
                String text = dialog.getString(R.string.no_user_accounts_on_this_device);
                HttpClient.showAlert(dialog.activity, text, "OK", null, null);
                return;
            }

            // With multipleAccounts false, the first of several accounts is taken without asking.
            if (names.size() > 1 && dialog.multipleAccounts) {
                List<SelectorItem> items = new ArrayList<>();
                for (String name : names)
                    items.add(new SelectorItem(name, name));
                HttpClient.showSelector(dialog.activity, items, "Select user account", new AccountSelectedStep(dialog));
                return;
            }

            selectedAccount = names.get(0);
        }

        new SaveAccountTask(dialog, selectedAccount).execute();
    }

    public AccountListCallback(ProgressPanel dialog) {
        this.dialog = dialog;
    }

}
