/*
 * ArrayAdapter over strings whose item lookups are cast to String; counting and row views are left
 * to ArrayAdapter.
 */
package com.oblevia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class StringArrayAdapter extends ArrayAdapter {

    public StringArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    public String getStringItem(int position) {
        // Goes to super.getItem so it does not loop back through the overridden getItem; a
        // non-String item throws ClassCastException.
        return (String) super.getItem(position);
    }


    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getStringItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
