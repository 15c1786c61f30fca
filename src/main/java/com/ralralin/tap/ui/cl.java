/*
 * Runs the GPS check. onCreate reads the item code and wires Skip. onResume starts GPS updates and
 * onPause stops them. The first fix stores an Ok result holding the formatted location and closes
 * the screen. TestRunner.currentActivity points at this screen from onCreate until onDestroy.
 */
package com.ralralin.tap.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.check.result.OkResult;
import app.check.result.CheckResult;
import app.sensors.GpsTest;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;

import java.util.ArrayList;

/**
 * GPS check: waits for a fix from the GPS provider while the screen is resumed and stores it, as
 * GpsTest.formatLocation gives it, under the "extra_test_id" code (1112).
 */
public class cl extends AppCompatActivity {

    /**
     * The code both a fix and a Skip are stored under.
     */
    public int testId;
    public LocationManager locationManager;

    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stops at the first fix, so it is reported once.
            locationManager.removeUpdates(this);
            // The result carries one message, the fixed location as text.
            ArrayList<String> messages = new ArrayList<>();
            messages.add(GpsTest.formatLocation(location));
            TestRunner.instance.setResult(testId, new OkResult("Ok", messages));
            // finish pauses the screen, so onPause runs removeUpdates a second time after the
            // listener has already removed itself.
            finish();
        }
    };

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

        ((TextView) findViewById(R.id.test_instruction)).setText(R.string.waitingforgps);
        // When the extra is missing, the code falls back to CODE_1112.
        testId = getIntent().getIntExtra("extra_test_id", TestItem.CODE_1112);
        findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip stores SKIPPED under the same code, whether or not a fix is still pending.
                TestRunner.instance.setResult(testId, CheckResult.SKIPPED);
                finish();
            }
        });
        // Only looked up here. Updates are requested in onResume, so the manager is ready before
        // the first request.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        TestRunner.currentActivity = this;
    }

    /**
     * The location permission is asked for with TestRunner.requiredPermissions before any run.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        // A minimum time and distance of zero ask for every update the provider gives. The request
        // is made again on each resume because onPause drops it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    @Override
    public void onPause() {
        // Keeps the GPS listener off while the screen is hidden. A fix can only be reported while
        // the screen is in front.
        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        TestRunner.currentActivity = null;
        super.onDestroy();
    }
}
