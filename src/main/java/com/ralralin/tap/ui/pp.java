/*
 * Shows an HTML page fetched from the server as text with clickable links. onCreate styles the
 * action bar. It then fetches ApiClient.serverUrl plus page() on a pool thread and posts the text
 * back through handler to the main thread. There setLinks swaps every URL span for a LinkClickSpan
 * before setting the text. A subclass can show another page by overriding page(), and the up arrow
 * closes the screen.
 */
package com.ralralin.tap.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiClient;
import app.api.HttpFetcher;
import app.api.ThreadPools;
import app.core.tap.ui.LinkClickSpan;

import com.ralralin.tap.R;

public class pp extends AppCompatActivity {


    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on
     * that thread's looper. The fetch thread uses it to reach the views.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacypolicy);

        // A null action bar, as with a theme that has none, throws inside this block. The failure
        // is only logged so the page still loads.
        try {
            ActionBar ab = this.getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setElevation(0.0f);
            @ColorInt int color = getResources().getColor(R.color.bgheader);
            ab.setBackgroundDrawable(new ColorDrawable(color));
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The fetch runs off the main thread, where Android refuses network calls. Any
                    // failure is logged and the text view keeps its layout content.
                    final String data = HttpFetcher.fetchUrl(ApiClient.serverUrl + page());

                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            TextView lbl = (TextView) findViewById(R.id.textViewContent);
                            lbl.setGravity(Gravity.LEFT);
                            pp.this.setLinks(lbl, data);
                        }
                    };

                    // Views may only be changed on the main thread, so the fetched text is handed
                    // back through handler.
                    pp.this.handler.post(run);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadPools.executor.execute(r);

    }

    /**
     * The page shown, a path on the server address.
     */
    protected String page() {
        return "/privacy.html";
    }

    protected void setLinks(@NonNull TextView textView, @NonNull String html) {
        // Html.fromHtml turns anchors into URLSpan ranges. They are copied into a mutable builder
        // so the spans can be swapped.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        // Each URLSpan is replaced by a LinkClickSpan built from it, over the same start, end and
        // flags. A page with no anchors yields an empty array and is set as plain text.
        for (URLSpan span : urls) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            LinkClickSpan clickable = new LinkClickSpan(this, span);
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
        }
        textView.setText(strBuilder);
        // LinkMovementMethod passes taps on the text through to clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
        // Every other item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
