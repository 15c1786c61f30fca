/*
 * Runs the headphone jack check. The plug receiver is registered only while the screen is resumed.
 * A plug event arms the plugged flag and changes the instruction, and a later unplug event shows
 * the pass icon and stores OK for CODE_1010. It then closes the screen after SHOW_RESULT_DELAY,
 * waiting on a pool thread. Skip stores SKIPPED at any time.
 */
package com.ralralin.tap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.api.ThreadPools;
import app.check.result.CheckResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;

/**
 * Headphone jack test, tc's twin: passes only after a headset is plugged in and then unplugged
 * while the screen is resumed.
 */
public class hj extends AppCompatActivity {

    public TextView instructionText;
    public ImageView imageView;
    /**
     * Written by plug events and read by the next unplug event. An unplug with no earlier plug in
     * this screen therefore counts for nothing.
     */
    public boolean plugged = false;

    /**
     * The plug broadcast is sticky, so registering delivers the current state at once: a headset
     * already in counts as plugged.
     */
    public BroadcastReceiver plugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any state other than 1, including a missing extra, is treated as unplugged. Example:
            // with a headset already in at resume, the sticky state 1 sets plugged, and pulling
            // the headset sends 0, which passes. With no headset, the sticky 0 arrives while
            // plugged is false, so nothing happens.
            if (intent.getIntExtra("state", 0) == 1) {
                plugged = true;
                instructionText.setText(R.string.unplugheadphones);
            } else if (plugged) {
                // Cleared so that repeated unplug broadcasts report once; the screen closes after
                // the result delay.
                plugged = false;
                tb.showPassIcon(imageView);
                TestRunner.instance.setResult(TestItem.CODE_1010, CheckResult.OK);
                // The wait runs on a pool thread, so the pass icon stays visible for
                // SHOW_RESULT_DELAY without blocking the main thread. finish is then posted back
                // to the UI thread.
                ThreadPools.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(TestItem.SHOW_RESULT_DELAY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_charging);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        imageView = findViewById(R.id.imageView);
        // The picture is the one item 1010 names.
        imageView.setImageResource(TestRunner.instance.findByCode(TestItem.CODE_1010).getId());
        instructionText = findViewById(R.id.test_instruction);
        instructionText.setText(R.string.plugheadphones);
        findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestRunner.instance.setResult(TestItem.CODE_1010, CheckResult.SKIPPED);
                finish();
            }
        });
        TestRunner.currentActivity = this;
    }

    @Override
    public void onResume() {
        // Registered on every resume and dropped on every pause. Plug changes made while the
        // screen is hidden are missed, but each resume replays the current state.
        registerReceiver(plugReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(plugReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
