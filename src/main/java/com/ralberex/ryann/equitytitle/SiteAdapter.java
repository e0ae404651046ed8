/*
 * Adapts a list of XmlData to a ListView, showing each item's title as a one-line row.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the news items by title. getView draws each row itself, so the layout id given to the
 * constructor is not used.
 */
public class SiteAdapter extends ArrayAdapter<XmlData> {

    public SiteAdapter(Context ctx, int textViewResourceId, List<XmlData> sites) {
        super(ctx, textViewResourceId, sites);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the built-in simple_list_item_1 layout is a
        // single TextView, which is why both casts hold.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        row.setText(getItem(pos).getTitle());
        return row;
    }
}
