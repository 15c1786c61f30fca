package app.tap.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralralin.tap.R;
import com.ralralin.tap.ui.tb;

import java.util.ArrayList;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.TestItem;

/**
 * List adaper for each item in the spec.
 * Handles recycling of list rows.
 */
public class TestAdapter extends ArrayAdapter<TestItem>
{
    /** Array of items to create list rows */
    public ArrayList<TestItem> items;

    /**
     * Create test list adapater.
     */
    public TestAdapter(Context context, int textViewResourceId, ArrayList<TestItem> items)
    {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    /**
     * Create a row and recycle it as the user scrolls.
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TestItemView itemView;

        // Rows for this list come only from this adapter, so a recycled view is always a
        // TestItemView.
        if (convertView == null) {
            itemView = new TestItemView(getContext());
        } else {
            itemView = (TestItemView) convertView;
        }

        final Context context = this.getContext();
        TestItem entry = items.get(position);

        // Set before the null check so a reused row never keeps reporting its previous item.
        itemView.item = entry;

        if (entry == null)
        {
            itemView.iconView.setImageDrawable(null);
            itemView.nameView.setText("");
            itemView.descriptionView.setText("");
            // A null entry shows "..." as its result and clears both icons.
            itemView.resultView.setText("...");
            itemView.resultIconView.setImageDrawable(null);
        }
        else
        {
            // getId is used as an icon resource id. Any failure is swallowed and the icon is
            // cleared.
            try {
                itemView.iconView.setImageResource(entry.getId());
            } catch (Exception e) {
                itemView.iconView.setImageDrawable(null);
            }

            itemView.nameView.setText(entry.getKey());
            itemView.descriptionView.setText(entry.getTitle());
            itemView.resultView.setText((entry.status.getTitle()));

            Drawable icon = context.getDrawable(entry.status.getIconRes());

            CheckResult checkRes = entry.status;

            // Error results get a red icon and ok results a green one. Any other result shows the
            // untinted resource.
            if (checkRes instanceof ErrorResult) {
                icon = tb.tintDrawable(context, icon, R.color.red);
                itemView.resultIconView.setImageDrawable(icon);
            } else if (checkRes instanceof OkResult) {
                icon = tb.tintDrawable(context, icon, R.color.greenok);
                itemView.resultIconView.setImageDrawable(icon);
            } else {
                itemView.resultIconView.setImageResource(entry.status.getIconRes());
            }
        }
        return itemView;
    }
}
