/*
 * Activity screen for a test that passes when both volume keys have been pressed. onCreate looks
 * up the test by the id in the starting intent and shows its extra text as the instruction. It
 * also wires a skip button that records SKIPPED and registers itself as TestRunner's current
 * activity until onDestroy clears it. onKeyDown latches each volume key in a flag. Once both flags
 * are set and the test is a VolumeButtonsTest, it records OK and finishes the screen after a delay
 * run on a pool thread.
 */
package com.ralralin.tap.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.ThreadPools;
import app.test.TestItem;
import app.test.TestRunner;
import app.checks.VolumeButtonsTest;
import app.check.result.CheckResult;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralralin.tap.R;

public class vo extends AppCompatActivity {

    public TestItem currentTest;
    public ImageView imageView;

    /**
     * Each flag latches true on its first press and is never reset, so the two keys may be pressed
     * in either order and at different times.
     */
    public Boolean volumeDownPressed = false;
    public Boolean volumeUpPressed = false;

    // Skips the test this screen was opened for
    public static void reportSkip(vo activity) {
        TestRunner.instance.setResult(
                activity.currentTest.getCode(),
                CheckResult.SKIPPED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_btn);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        imageView = findViewById(R.id.imageView);
        {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white))
            ;
        }

        Button buttonSkip = (Button) findViewById(R.id.skip_button);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSkip(vo.this);
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras. getExtra is called on the looked-up test
        // directly, so the id must resolve to a test.
        int testId = bundle.getInt("extra_test_id");
        currentTest = TestRunner.instance.findByCode(testId);

        ((TextView) findViewById(R.id.test_instruction)).setText(
                currentTest.getExtra());

        // Exposes this screen through a shared static field; onDestroy resets it to null.
        TestRunner.currentActivity = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            volumeUpPressed = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            volumeDownPressed = true;
        }

        // Key presses are recorded for any test, but only a VolumeButtonsTest can pass from them.
        if (currentTest instanceof VolumeButtonsTest) {

            // Example: pressing volume down and then volume up. The first call sets only
            // volumeDownPressed and does nothing more; the second sets volumeUpPressed and reaches
            // this block.
            if (volumeDownPressed && volumeUpPressed) {

                tb.showPassIcon(imageView);
                TestItem item = currentTest;
                if (item != null) {
                    TestRunner.instance.setResult(item.getCode(), CheckResult.OK);
                }

                // Waits TestItem.SHOW_RESULT_DELAY on a pool thread so the UI thread is not
                // blocked, then posts finish back to the UI thread.
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(TestItem.SHOW_RESULT_DELAY);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        Runnable task2 = new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        };

                        runOnUiThread(task2);
                    }
                };

                ThreadPools.executor.execute(task);
            }
        }

        // Always defers to the superclass, so the key event is not consumed here and keeps its
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the shared reference no longer points at this
        // destroyed screen.
        TestRunner.currentActivity = null;

        super.onDestroy();
    }
}
