/*
 * Inflates a test row layout and exposes its icon, name, description, result text and result icon
 * views as public fields, which TestAdapter fills directly for each TestItem it shows.
 */
package app.tap.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.test.TestItem;

/**
 * Spec item List View.
 */
public class TestItemView extends LinearLayout
{
    public TextView nameView;
    public TextView descriptionView;
    public TextView resultView;
    public ImageView iconView;
    public ImageView resultIconView;
    /**
     * Set by TestAdapter on every bind, possibly to null; getItemCached returns it unchanged.
     */
    public TestItem item;

    public TestItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(com.ralralin.tap.R.layout.row_test_item, null);

        iconView = (ImageView) inflatedView.findViewById(com.ralralin.tap.R.id.imageViewTestIcon);
        nameView = (TextView) inflatedView.findViewById(com.ralralin.tap.R.id.textViewTestName);
        descriptionView = (TextView) inflatedView.findViewById(com.ralralin.tap.R.id.textViewTestDescription);
        resultView = (TextView) inflatedView.findViewById(com.ralralin.tap.R.id.textViewTestResult);
        resultIconView = (ImageView) inflatedView.findViewById(com.ralralin.tap.R.id.imageViewResult);

        // The inflated layout is added as the only child, filling the row's width and sizing to
        // its content height, since it was inflated without a parent to supply layout params.
        inflatedView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(inflatedView);
    }

    /**
     * Return current test item cached in this view.
     */
    public TestItem getItemCached() {
        return item;
    }
}
