/*
 * Turns a click in the categories list into a category choice. The clicked adapter item must be a
 * SelectorItem, and its value goes to selectCategory.
 */
package app.player2;

import android.view.View;
import android.widget.AdapterView;

import app.selector.SelectorItem;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final BrowsePanel panel;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.panel.selectCategory(((SelectorItem) this.panel.categoriesList.getAdapter().getItem(position)).value);
    }

    public ListItemClickListener(BrowsePanel browsePanel) {
        this.panel = browsePanel;
    }
}
