/*
 * Receives the genre picked in BrowsePanel's selector and loads that tag's stations under the
 * category "genres". Reset and dismiss do nothing.
 */
package app.player2;

import app.selector.SelectorListener;

public final class GenreSelectorListener extends SelectorListener {
    public final BrowsePanel panel;

    @Override
    public final void onTagSelected(String tag) {
        this.panel.activity.loadStations(tag, "genres");
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onDismiss() {
    }

    public GenreSelectorListener(BrowsePanel browsePanel) {
        this.panel = browsePanel;
    }
}
