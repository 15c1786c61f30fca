/*
 * Supplies list rows for a list of Test objects: each row is a GroupItemView, reused when the list
 * passes one back, and bound to the Test at the requested position through GroupItemView.bind.
 */
package app.tap.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.test.Test;

/**
 * List adapter for specs
 */
public class GroupAdapter extends ArrayAdapter<Test> {

    /** spec items */
    public ArrayList<Test> items;

    /**
     * Create list
     */
    public GroupAdapter(final Context context, int textViewResourceId, ArrayList<Test> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    /**
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupItemView itemView;

        if (convertView == null) {
            itemView = new GroupItemView(getContext());
        } else {
            // A recycled row is cast straight to GroupItemView, which holds only while getView is
            // the sole source of rows for this list.
            itemView = (GroupItemView) convertView;
        }

        final Context context = this.getContext();
        Test item = items.get(position);
        itemView.bind(item);
        return itemView;
    }
}
