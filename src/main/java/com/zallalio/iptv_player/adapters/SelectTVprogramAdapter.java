package com.zallalio.iptv_player.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * List adapter for the guide countries: one single-choice row per name, the selected one checked.
 * The mark is set here, so the ListView must keep its default choice mode (none).
 */
public class SelectTVprogramAdapter extends ArrayAdapter<String> {
    /**
     * Index of the checked row; a value outside 0 to count - 1 checks no row.
     */
    private int selected;

    public SelectTVprogramAdapter(Context context, String[] items, int selected) {
        super(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, items);
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((CheckedTextView) view.findViewById(android.R.id.text1)).setChecked(position == selected);
        return view;
    }
}
