/*
 * Refreshes the radio panel's favorite icon once adding or removing a favorite has finished.
 */
package app.player2;

import app.common.Callback;

public final class FavoriteDoneCallback extends Callback {
    public final RadioPanel panel;

    @Override
    public final void call() {
        this.panel.updateFavoriteIcon();
    }

    public FavoriteDoneCallback(RadioPanel radioPanel) {
        this.panel = radioPanel;
    }
}
