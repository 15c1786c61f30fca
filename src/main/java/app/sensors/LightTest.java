/*
 * Reports the light sensor check as not applicable when the device lacks the light sensor feature,
 * and in that case calls TestRunner.instance.runAll itself. Otherwise it starts LightTestActivity
 * in a new task, and run sends no result for that path. The title and key come from the lightd and
 * light string resources.
 */
package app.sensors;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.LightTestActivity;

/**
 * Light sensor check whose interactive part runs in the LightTestActivity activity.
 */
public class LightTest extends TestItem {

    static public final int ICON = R.drawable.ic_sensors2_24 ;
    @Override
    public int getId() {
        return ICON;
    }
    @Override
    public int getCode() {
        return CODE_1116;
    }

    public LightTest(SensorsCategory c) {
        runner = c;
    }


    @Override
    public String getTitle() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.lightd);
        return s;
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public String getKey() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.light);
        return s;
    }

    @Override
    public void run(final TestListener listener) {
        // First state: waiting...
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            // The feature check runs only after this wait.
            Thread.sleep(timeoutBase);
            PackageManager pm = ApplicationTApp.instance.getPackageManager();
            // Only the not-applicable branch reports a result and calls runAll. The other branch
            // returns after starting the activity without calling onResult.
            if ( ! pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)) {
                listener.onResult(this, status = CheckResult.NOT_APPLICABLE);
                TestRunner.instance.runAll();
            } else {
                Application app = ApplicationTApp.instance;
                Intent i = new Intent(app, LightTestActivity.class);
                // NEW_TASK is required because the activity is started from the Application
                // context, not from an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(i);
            }
        }catch (Exception e) {
            // An interrupted sleep or a failed activity start is reported as an ErrorResult, and
            // runAll is not called on this path.
            listener.onResult(this, status = new ErrorResult(e));
        }
    }
}
