/*
 * Runs the ringer check for test item CODE_1008, which passes once the ringer is in normal mode.
 * onCreate starts a Timer whose RingerCheckTask hops to the main thread every second to call
 * checkRingerMode, and also calls it once directly. When the mode is normal, the timer is
 * cancelled, the icon is tinted with the pass colour, the skip button is hidden and a
 * ResultFinisher runs on the pool. Skip records SKIPPED and closes. TestRunner.currentActivity
 * points at this screen until onDestroy.
 */
package com.ralralin.tap.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.ui.callback.ResultFinisher;
import app.api.ThreadPools;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.Timer;
import java.util.TimerTask;

public class ss extends AppCompatActivity {

    public static void reportSkip(ss activity) {
        TestRunner.instance.setResult(TestItem.CODE_1008, CheckResult.SKIPPED);
    }

    public Timer timer;
    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_speaker_mic);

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
                reportSkip(ss.this);
                ss.this.finish();
            }
        });

        getIntent().getExtras().getInt("extra_test_id");
        imageView = (ImageView) findViewById(R.id.imageView);

        // Set while this screen is up; onDestroy puts it back to null.
        TestRunner.currentActivity = this;

        timer = new Timer();
        // The first poll runs after 334 ms, then one every 1000 ms, until checkRingerMode sees
        // normal mode and cancels. The direct call below passes at once when the ringer is already
        // normal.
        timer.schedule(new RingerCheckTask(), 334, 1000);
        checkRingerMode();

        //Silent        0
        //Vibrate       1
        //Normal        2
    }

    public final void checkRingerMode() {
        AudioManager audioManager = (AudioManager) ApplicationTApp.instance.getSystemService(Context.AUDIO_SERVICE);
        // getRingerMode gives silent, vibrate or normal. Only normal passes; the other two leave
        // the timer polling.
        int ringerMode = audioManager.getRingerMode();

        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            // Stops further polls once the check has passed.
            timer.cancel();
            imageView.setImageResource(R.drawable.ic_volume_up_24);

            // Tints a fresh copy of the just-set volume icon with the pass colour and makes it
            // visible.
            tb.showPassIcon(imageView);

            Button skipButon = (Button) findViewById(R.id.skip_button);
            skipButon.setVisibility(View.INVISIBLE);


            ResultFinisher finisher = new ResultFinisher(this);
            ThreadPools.executor.execute(finisher);
        }
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        try {
            // If onCreate stopped before the timer was made, the cancel throws. The error is
            // dropped because the screen is closing anyway.
            timer.cancel();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }


    /**
     * One polling step, run on the Timer's own thread each period.
     */
    public class RingerCheckTask extends TimerTask {

        @Override
        public void run() {

            Runnable rn = new Runnable() {
                @Override
                public void run() {
                    // checkRingerMode touches views, so it is moved from the Timer thread onto the
                    // UI thread.
                    ss.this.checkRingerMode();
                }
            };

            ss.this.runOnUiThread(rn);

        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
