/*
 * Runs the home button check for test item CODE_1016, which passes when the user presses Home.
 * onCreate shows the item's extra text as the instruction and builds a ScreenEventManager, filling
 * in its listener and receiver. The receiver is registered through the manager's context and
 * filter between onResume and onPause. On a home press the icon is tinted, OK is recorded, a
 * ForegroundTask is posted to the main looper and the screen closes. Skip records SKIPPED, and
 * TestRunner.currentActivity points here until onDestroy.
 */
package com.ralralin.tap.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.task.ForegroundTask;
import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.api.ScreenEventListener;
import app.api.ScreenEventManager;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

public class th extends AppCompatActivity {

    public static void reportSkip(th activity) {
        TestRunner.instance.setResult(TestItem.CODE_1016, CheckResult.SKIPPED);
    }

    public ScreenEventManager watcher;
    /**
     * Starts as null, not FALSE, and becomes TRUE on a home press.
     */
    public Boolean completed;
    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_btn_home);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        Button skipButon = (Button) findViewById(R.id.skip_button);
        skipButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSkip(th.this);
                th.this.finish();
            }
        });

        getIntent().getExtras().getInt("extra_test_id");

        // The instruction comes from the runner's item for this code, so that item must be
        // registered, or item is null and the next line throws.
        TestItem item = TestRunner.instance.findByCode(TestItem.CODE_1016);

        TextView lbl = (TextView) findViewById(R.id.test_instruction);
        lbl.setText(item.getExtra());

        imageView = findViewById(R.id.imageView);

        watcher = new ScreenEventManager(this);

        ScreenEventListener listener = new ScreenEventListener() {
            @Override
            public void onScreenLocked() {

            }

            @Override
            public void onHomeKeyPressed() {
                th.this.completed = Boolean.TRUE;

                tb.showPassIcon(imageView);

                reportOk();

                // Posted to the main looper with the application context, so it still runs after
                // this activity finishes just below.
                ForegroundTask task = new ForegroundTask(ApplicationTApp.instance);
                new Handler(Looper.getMainLooper()).post(task);

                th.this.finish();
            }
        };

        watcher.listener = listener;
        // The receiver is an inner class of ScreenEventManager, so it is created on this watcher
        // instance.
        watcher.screenReceiver = watcher.new ScreenEventReceiver();

        TestRunner.currentActivity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenEventManager.ScreenEventReceiver receiver = watcher.screenReceiver;
        // Registers only when a receiver exists. onPause uses the same check, so registration and
        // unregistration stay paired.
        if (receiver != null) {
            watcher.context.registerReceiver(receiver, watcher.filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenEventManager.ScreenEventReceiver receiver = watcher.screenReceiver;
        if (receiver != null) {
            watcher.context.unregisterReceiver(receiver);
        }
    }

    private void reportOk() {
        TestRunner.instance.setResult(TestItem.CODE_1016, CheckResult.OK);
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
