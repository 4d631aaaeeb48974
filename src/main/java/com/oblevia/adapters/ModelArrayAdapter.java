/*
 * Wraps a list of Category objects in an ArrayAdapter so item lookups return Category directly.
 * Count and row views come from ArrayAdapter, which fills the resource layout's text view with
 * each item's toString.
 */
package com.oblevia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.oblevia.model.CategoryResponse.Category;

import java.util.ArrayList;

public class ModelArrayAdapter extends ArrayAdapter {
    public ModelArrayAdapter(Context context, int resource, ArrayList<Category> objects) {
        super(context, resource, objects);

    }

    public Category getModelItem(int position) {
        // Calls super.getItem, not getItem, because getItem is overridden to call this method.
        return (Category) super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getModelItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
