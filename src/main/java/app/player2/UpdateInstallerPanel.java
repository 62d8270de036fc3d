/*
 * Binds the update installer layout's views into the fields that UpdateDialogBase holds, and names
 * updateInstallerPanel as the panel root.
 */
package app.player2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.radio.RadioActivity;
import app.update.UpdateDialogBase;

import xtvapps.radiox.android.R;

public final class UpdateInstallerPanel extends UpdateDialogBase<RadioActivity> {
    public UpdateInstallerPanel(RadioActivity radioActivity) {
        super(radioActivity);
        // container takes the cancel button's view. The four lookups run once, so these views must
        // exist in the activity when the panel is built.
        this.container = findView(R.id.btnUpdateInstallerCancel);
        this.progressBar = (ProgressBar) findView(R.id.barUpdateInstallerProgress);
        this.titleText = (TextView) findView(R.id.txtUpdateInstallerInfo);
        this.statusText = (TextView) findView(R.id.txtUpdateInstallerValue);
    }

    @Override
    public final View getPanel() {
        return findView(R.id.updateInstallerPanel);
    }
}
