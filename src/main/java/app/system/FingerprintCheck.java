/*
 * Checks for the fingerprint feature. When it is absent, run reports NOT_APPLICABLE and calls
 * TestRunner.instance.runAll() to continue. Otherwise it starts the tb activity in a new task and
 * returns without sending a result, so status stays WAITING.
 */
package app.system;

import android.content.Intent;
import android.content.pm.PackageManager;

import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.tb;

public class FingerprintCheck extends TestItem {
    public FingerprintCheck(SystemCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getId() {
        return R.drawable.ic_fingerprint_24;
    }


    @Override
    public int getCode() {
        return CODE_1408;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.fingerprintd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.fingerprint);
    }

    @Override
    public void run(TestListener listener) {


        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        try {
            Thread.sleep(timeoutBase);

            if (!ApplicationTApp.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);
                // Only this branch calls runAll; the catch below reports the error without it.
                TestRunner.instance.runAll();
            } else {
                // The activity reports the result itself
                Intent i = new Intent(ApplicationTApp.instance, tb.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationTApp.instance.startActivity(i);


            }

        } catch (Exception e) {
            status = new ErrorResult(e);
            listener.onResult(this, status);
        }

    }

    /**
     * Returns true, as ProximityCheck does; both are the checks whose run starts an activity.
     */
    @Override
    public boolean shouldStop() {
        return true;
    }


}
