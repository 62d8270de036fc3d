/*
 * Keeps one store service and its link for a single store button. On click it opens RadioPanel's
 * code dialog for that service and link.
 */
package app.player2;

import android.view.View;

public final class ServiceClickListener implements View.OnClickListener {
    public final RadioPanel panel;
    public final String service;
    public final String value;

    @Override
    public final void onClick(View view) {
        this.panel.showStoreCode(this.service, this.value);
    }

    public ServiceClickListener(RadioPanel radioPanel, String service, String value) {
        this.panel = radioPanel;
        this.service = service;
        this.value = value;
    }
}
