/*
 * Runs the flashlight check. The torch is switched on in onResume and off in onPause, and either
 * button stores a result for CODE_1012 and closes the screen. Because finish pauses the screen,
 * the torch goes off on both exits, and also whenever the user leaves without answering. Coming
 * back turns it on again.
 */
package com.ralralin.tap.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.api.FlashlightController;
import app.check.result.CheckResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;

/**
 * Flashlight check with result id 1012: the torch is on while the screen is resumed, and the user
 * confirms with Ok or skips.
 */
public class fl extends AppCompatActivity {

    public FlashlightController flashlight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tev);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        ((TextView) findViewById(R.id.test_instruction)).setText(R.string.isflashlighton);
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ok stores the user's word that the torch lit. Nothing in this screen reads the
                // light itself.
                TestRunner.instance.setResult(TestItem.CODE_1012, CheckResult.OK);
                finish();
            }
        });
        findViewById(R.id.buttonSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestRunner.instance.setResult(TestItem.CODE_1012, CheckResult.SKIPPED);
                finish();
            }
        });
        // Created in onCreate so it exists before the first onResume calls turnOn.
        flashlight = new FlashlightController(this);
        TestRunner.currentActivity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the torch returns after the screen comes back from the
        // background.
        flashlight.turnOn();
    }

    /**
     * turnOff needs the camera service that turnOn looked up, so the two stay paired here.
     */
    @Override
    public void onPause() {
        flashlight.turnOff();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
