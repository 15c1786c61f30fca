/*
 * Runs the charging check for test item CODE_1030: the user plugs in a power cable, then unplugs
 * it. A BroadcastReceiver registered only between onResume and onPause listens for power connected
 * and disconnected. A connect sets powerConnected and asks for unplugging. A disconnect after that
 * tints the icon, records OK and closes after TestItem.SHOW_RESULT_DELAY. Skip records SKIPPED and
 * closes, and TestRunner.currentActivity points here until onDestroy.
 */
package com.ralralin.tap.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.api.ThreadPools;

import com.ralralin.tap.R;

public class tc extends AppCompatActivity {

    public static void reportSkip(tc activity) {
        TestRunner.instance.setResult(TestItem.CODE_1030, CheckResult.SKIPPED);
    }

    public TextView instructionText;
    public BroadcastReceiver powerReceiver;
    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_charging);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        imageView = (ImageView) findViewById(R.id.imageView);

        Button skipButon = (Button) findViewById(R.id.skip_button);
        skipButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSkip(tc.this);
                tc.this.finish();
            }
        });

        instructionText = findViewById(R.id.test_instruction);

        powerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A receiver registered without a handler runs on the main thread, so the views
                // are updated directly.
                if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                    tc.this.powerConnected = Boolean.TRUE;
                    tc.this.instructionText.setText(R.string.disconnectpowercable);
                } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {

                    // A disconnect with no earlier connect is ignored. A cable already in place
                    // when the screen opens must be unplugged, plugged in and unplugged again.
                    if (tc.this.powerConnected) {
                        tb.showPassIcon(imageView);

                        tc.this.reportOk();

                        // The delay runs on a pool thread so the receiver returns at once and the
                        // pass icon stays on screen until finish.
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Thread.sleep(TestItem.SHOW_RESULT_DELAY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Runnable run = new Runnable() {
                                    @Override
                                    public void run() {
                                        tc.this.finish();
                                    }
                                };

                                tc.this.runOnUiThread(run);
                            }
                        };

                        ThreadPools.executor.execute(run);
                    }
                }
            }
        };

        TestRunner.currentActivity = this;
    }

    private void reportOk() {
        TestRunner.instance.setResult(TestItem.CODE_1030, CheckResult.OK);
    }


    /**
     * Only a connect broadcast sets this, and nothing resets it. After one connect, any later
     * disconnect passes.
     */
    public Boolean powerConnected = Boolean.FALSE;

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {

        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        // Registered here and unregistered in onPause so the two calls stay paired. Power events
        // while paused are missed.
        registerReceiver(powerReceiver, filter);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Must match the registration in onResume, because unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(powerReceiver);
        super.onPause();
    }
}
