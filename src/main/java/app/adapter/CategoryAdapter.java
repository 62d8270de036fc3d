package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.selector.SelectorItem;

import xtvapps.radiox.android.R;

/**
 * Shows the items' titles, one a row; layout is the row's layout, 0 for the default one.
 */
public final class CategoryAdapter extends BaseAdapter {
    public final Context context;
    public final List<SelectorItem> items;
    public final int layout;

    public CategoryAdapter(Context context, List<SelectorItem> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout != 0 ? layout : R.layout.item_category;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SelectorItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) view.findViewById(R.id.txtCategoryTitle)).setText(getItem(position).title);
        return view;
    }
}
