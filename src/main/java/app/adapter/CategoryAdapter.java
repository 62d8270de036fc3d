/*
 * Binds SelectorItem values to list rows: getView reuses the recycled row when one is given,
 * otherwise inflates item_category, then writes the item's title into txtCategoryTitle.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.selector.SelectorItem;

import xtvapps.radiox.android.R;

/**
 * Shows the items' titles, one a row (its callers pass 0 for the layout: item_category's is used).
 */
public final class CategoryAdapter extends ArrayAdapter<SelectorItem> {

    public CategoryAdapter(Context context, List<SelectorItem> items, int layout) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a row on each scroll; inflating with attachToRoot
        // false lets the parent lay the row out itself.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_category, parent, false);
        ((TextView) view.findViewById(R.id.txtCategoryTitle)).setText(getItem(position).title);
        return view;
    }
}
