/*
 * Sets up an action bar with an up button, a background colour and an icon, then underlines two
 * text views. Tapping each text view starts another activity, eu or pp. The up button is handled
 * in onOptionsItemSelected, which finishes the screen; other menu items go to the superclass.
 */
package com.ralralin.tap.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralralin.tap.R;

public class xa extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Any failure in this setup, including a null from getSupportActionBar(), is printed and ignored, so the
        // links below are still wired.
        try {
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);

            // Zero elevation removes the action bar's shadow.
            actionbar.setElevation(0);
            int color = getResources().getColor(R.color.bgheader);
            actionbar.setBackgroundDrawable(new ColorDrawable(color));
            actionbar.setIcon(R.drawable.ic_smartphone_setup);
            actionbar.setDisplayShowHomeEnabled(true);

            // Fullscreen hides the status bar. It comes after the action bar calls, so an
            // exception in any of them skips this too.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        TextView tvEULA = (TextView)findViewById(R.id.textViewAboutEULA);
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline while keeping the view's existing paint
        // flags.
        tvEULA.setPaintFlags(tvEULA.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvEULA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Explicit intent naming the target class directly, so no intent filter is
                // involved.
                Intent intent = new Intent(xa.this, eu.class);
                startActivity(intent);
            }
        });

        TextView tvPolicy = (TextView)findViewById(R.id.textViewAboutPolicy);
        tvPolicy.setPaintFlags(tvPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(xa.this, pp.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the id the action bar gives its up button, which
        // setDisplayHomeAsUpEnabled turned on above; returning true marks the event as handled.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
