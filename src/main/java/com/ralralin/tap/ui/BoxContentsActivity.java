/*
 * Builds one radio row per entry of labels() inside the layout's container and keeps a single pick
 * in chosen. Next does nothing but show a toast until a row is picked. After a pick, Next passes
 * it to choose(), wraps the picked label in an OkResult or ErrorResult, and stores that through
 * TestRunner under code() before closing. Subclasses such as dm change only labels(), choose() and
 * code(), and reuse the rest. The screen is TestRunner.currentActivity from onCreate until
 * onDestroy.
 */
package com.ralralin.tap.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.checks.BoxContentsCheck;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;

import java.util.ArrayList;

/**
 * Screen where the user picks one of labels(), as on BodyStateActivity; Next stores the pick
 * through choose() and reports it for code(): Ok when choose() passes it, bad otherwise. Here the
 * box contents, check 1036: only the complete set passes.
 */
public class BoxContentsActivity extends AppCompatActivity {

    /**
     * Holds one button per label at the same index; chosen stays -1 until a row is tapped.
     */
    public RadioButton[] radioButtons;
    public int chosen = -1;

    public String[] labels() {
        return BoxContentsCheck.getStateLabels();
    }

    /**
     * Stores the picked index and says whether it passes.
     */
    public boolean choose(int index) {
        // The index is stored even when it fails. Picking 2 here stores 2 and returns false, so
        // Next stores an ErrorResult.
        BoxContentsCheck.contentsState = index;
        return index == 0;
    }

    public int code() {
        return TestItem.CODE_1036;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_body);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        LinearLayout container = findViewById(R.id.linearLayoutContainer);
        // Read once, so the labels behind the rows and labels[chosen] in the Next handler come
        // from the same array.
        final String[] labels = labels();
        radioButtons = new RadioButton[labels.length];
        for (int i = 0; i < labels.length; i++) {
            View row = getLayoutInflater().inflate(R.layout.row_custom_radio, container, false);
            ((TextView) row.findViewById(R.id.textViewName)).setText(labels[i]);
            radioButtons[i] = row.findViewById(R.id.radioButton);
            // A final copy of i, so each listener keeps its own row's index.
            final int index = i;
            // A tap on the button or anywhere on its row checks this row alone.
            View.OnClickListener select = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosen = index;
                    // The rows are inflated separately and are not in a RadioGroup, so the other
                    // buttons are unchecked here by hand.
                    for (int j = 0; j < radioButtons.length; j++) {
                        radioButtons[j].setChecked(j == index);
                    }
                }
            };
            radioButtons[i].setOnClickListener(select);
            row.findViewById(R.id.linearLayoutRow).setOnClickListener(select);
            container.addView(row);
        }

        findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pick, nothing is stored and the screen stays open.
                if (chosen < 0) {
                    ScannerActivity.showToast(BoxContentsActivity.this, getString(R.string.pleasemakeachoice), Toast.LENGTH_SHORT);
                    return;
                }
                ArrayList<String> messages = new ArrayList<>();
                // The result's only message is the picked label's text.
                messages.add(labels[chosen]);
                // choose() runs only on Next, so the stored state is the confirmed pick, not every
                // tap.
                CheckResult result = choose(chosen)
                        ? new OkResult("Ok", messages)
                        : new ErrorResult(getString(R.string.bad), messages);
                TestRunner.instance.setResult(code(), result);
                finish();
            }
        });
        TestRunner.currentActivity = this;
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
