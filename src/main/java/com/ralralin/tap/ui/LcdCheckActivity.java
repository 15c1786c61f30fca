package com.ralralin.tap.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.check.result.CheckResult;
import app.test.TestItem;
import app.test.TestRunner;
import app.ui.callback.ImmersiveModeListener;

/**
 * LCD colours screen: fills the screen with one solid colour after another, one per touch; the
 * touch on the last colour stores OK for check 1201 and closes the screen.
 */
public class LcdCheckActivity extends AppCompatActivity {

    public static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK};
    public int shown = 0;
    public View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new View(this);
        view.setBackgroundColor(COLORS[0]);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (++shown < COLORS.length) {
                    view.setBackgroundColor(COLORS[shown]);
                } else {
                    TestRunner.instance.setResult(TestItem.CODE_1201, CheckResult.OK);
                    finish();
                }
            }
        });
        setContentView(view);
        // Hides the system bars; the listener hides them again whenever they come back.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(this, decorView));
        TestRunner.currentActivity = this;
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
