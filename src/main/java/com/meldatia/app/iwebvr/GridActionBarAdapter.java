/*
 * Supplies a grid with one padded ImageView per drawable resource id. The position indexes the
 * icon array directly, so the count, item and view all follow its length.
 */
package com.meldatia.app.iwebvr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Action bar grid: one icon per cell
 */
public class GridActionBarAdapter extends BaseAdapter {

    private Context context;
    /**
     * Drawable resource ids. getItem returns the boxed id at a position.
     */
    private int[] icons;

    public GridActionBarAdapter(Context context, int[] icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call, with 8px padding on each side.
        ImageView icon = new ImageView(context);
        icon.setImageResource(icons[position]);
        icon.setPadding(8, 8, 8, 8);
        return icon;
    }

}
