/*
 * Decides whether the proximity test can run on this device. Without the proximity feature it
 * reports NOT_APPLICABLE and calls TestRunner.instance.runAll() itself, so the run carries on.
 * With the feature it starts ProximityTestActivity.
 */
package app.sensors;

import android.content.Intent;
import android.content.pm.PackageManager;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.ProximityTestActivity;

/**
 * The proximity test runs in the ProximityTestActivity activity; when the feature is present, run
 * only starts it and sends no result itself.
 */
public class ProximityCheck extends TestItem {

    public ProximityCheck(SensorsCategory runner) {
        this.runner = runner;
    }

    /**
     * Returns true, as FingerprintCheck does; both are the checks whose run starts an activity.
     */
    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public int getId() {
        return R.drawable.ic_sensors2_24;
    }


    @Override
    public int getCode() {
        return CODE_1114;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.proximityd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.proximity);
    }

    @Override
    public void run(TestListener listener) {
        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        try {
            Thread.sleep(timeoutBase);

            if (!ApplicationTApp.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)) {
                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);
                // Called here because no activity is started on this path.
                TestRunner.instance.runAll();

            } else {
                // The activity reports the result itself
                Intent i = new Intent(ApplicationTApp.instance, ProximityTestActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationTApp.instance.startActivity(i);

            }

        } catch (Exception e) {
            // Unlike the not-applicable branch, an exception reports an error without calling
            // runAll.
            status = new ErrorResult(e);
            listener.onResult(this, status);

        }

    }
}
