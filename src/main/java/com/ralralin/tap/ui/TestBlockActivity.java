package com.ralralin.tap.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.api.ScreenEventListener;
import app.api.ScreenEventManager;
import app.check.result.CheckResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;

/**
 * Lock button test, th's twin: passes when ScreenEventManager reports the screen locked. The item
 * is the one whose code comes in the "extra_test_id" extra.
 */
public class TestBlockActivity extends AppCompatActivity {

    public int testId;
    public ScreenEventManager watcher;
    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_btn);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));

        imageView = findViewById(R.id.imageView);
        testId = getIntent().getExtras().getInt("extra_test_id");
        TestItem item = TestRunner.instance.findByCode(testId);
        imageView.setImageResource(item.getId());
        ((TextView) findViewById(R.id.test_instruction)).setText(item.getExtra());

        findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestRunner.instance.setResult(testId, CheckResult.SKIPPED);
                finish();
            }
        });

        watcher = new ScreenEventManager(this);
        // The home key does not count toward this test.
        watcher.listener = new ScreenEventListener() {
            @Override
            public void onHomeKeyPressed() {
            }

            @Override
            public void onScreenLocked() {
                tb.showPassIcon(imageView);
                TestRunner.instance.setResult(testId, CheckResult.OK);
                finish();
            }
        };
        // Registered for the whole life of the screen, not only while resumed as th does: locking
        // the screen pauses it, so the screen-off broadcast may come after onPause.
        watcher.screenReceiver = watcher.new ScreenEventReceiver();
        watcher.context.registerReceiver(watcher.screenReceiver, watcher.filter);
        TestRunner.currentActivity = this;
    }

    @Override
    public void onDestroy() {
        watcher.context.unregisterReceiver(watcher.screenReceiver);
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
