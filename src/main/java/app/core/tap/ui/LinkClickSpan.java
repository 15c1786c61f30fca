package app.core.tap.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Opens the link of the URLSpan it replaces in a viewer outside the app.
 */
public class LinkClickSpan extends ClickableSpan {

    public final Activity activity;
    public final URLSpan span;

    public LinkClickSpan(Activity activity, URLSpan span) {
        this.activity = activity;
        this.span = span;
    }

    @Override
    public void onClick(View widget) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL())));
    }
}
