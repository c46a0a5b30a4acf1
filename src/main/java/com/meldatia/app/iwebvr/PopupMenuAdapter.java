/*
 * Builds popup menu rows for a list. Each row is a horizontal layout holding the icon at a
 * position and then the text at the same position, in black with 24px padding. The row count comes
 * from the text array, so the icon array needs at least as many entries or getView fails with an
 * out-of-range index.
 */
package com.meldatia.app.iwebvr;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Popup menu rows: an icon followed by its text
 */
public class PopupMenuAdapter extends BaseAdapter {

    private Context context;
    private int[] icons;
    private String[] texts;
    /**
     * Pixel size applied to each row's text. Only values above zero take effect, so 0 or a
     * negative value keeps the TextView default.
     */
    private int textSize;

    /**
     * @param textSize : text size in px, 0 leaves the default
     */
    public PopupMenuAdapter(Context context, int[] icons, String[] texts, int textSize) {
        this.context = context;
        this.icons = icons;
        this.texts = texts;
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        // Centres the icon and the text vertically within the row.
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(icons[position]);
        TextView text = new TextView(context);
        text.setText(texts[position]);
        text.setTextColor(Color.BLACK);
        text.setPadding(24, 24, 24, 24);
        if (textSize > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        row.addView(icon);
        row.addView(text);
        return row;
    }

}
