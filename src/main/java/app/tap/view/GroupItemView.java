/*
 * Inflates a group row layout, keeps handles to its icon, name, description and percent views, and
 * fills them from a Test when bind is called. GroupAdapter creates these rows and calls bind on
 * each reuse, so bind overwrites every view, clearing them all for a null entry.
 */
package app.tap.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.test.Test;

/**
 * Group or spec item View
 */
public class GroupItemView extends LinearLayout {
    public TextView nameView;
    public TextView descriptionView;
    public TextView percentView;
    public ImageView iconView;
    public Test item;

    /**
     * Return the entry in this spec
     */
    public Test getItemCached() {
        return item;
    }

    /**
     * Bind to an item
     */
    public void bind(Test entry) {
        // The bound Test is stored so getItemCached can return it later; it is set before the null
        // check, so a null entry leaves item null.
        this.item = entry;

        if (entry == null) {
            iconView.setImageDrawable(null);
            nameView.setText("");
            descriptionView.setText("");
            percentView.setText("");
        } else {
            iconView.setImageResource(entry.getCode());
            nameView.setText(entry.getLabel());
            descriptionView.setText("Processed " + entry.totalCount + " of " + entry.items.size() + " (" + entry.matchCount + " ok)");
            int itemCount = entry.items.size();
            String percentText = "";
            if (itemCount != 0) {
                // Integer percent of items processed, truncated: totalCount 7 of 9 items gives 700
                // / 9 = 77, shown as 77%. An empty item list leaves the text empty instead of
                // dividing by zero.
                int percent = entry.totalCount * 100 / itemCount;
                percentText = percent + "%";
            }
            percentView.setText(percentText);
        }
    }

    public GroupItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(com.ralralin.tap.R.layout.row_group_item, null);

        iconView = (ImageView) inflatedView.findViewById(com.ralralin.tap.R.id.imageViewGroupIcon);
        nameView = (TextView) inflatedView.findViewById(com.ralralin.tap.R.id.textViewGroupName);
        descriptionView = (TextView) inflatedView.findViewById(com.ralralin.tap.R.id.textViewGroupDescription);
        percentView = (TextView) inflatedView.findViewById(com.ralralin.tap.R.id.textViewProgressPercent);

        inflatedView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(inflatedView);
    }
}
