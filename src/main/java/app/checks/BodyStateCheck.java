/*
 * Launches BodyStateActivity to grade the device body, and exposes the five grade labels plus
 * static indices into them. run reports WAITING, sleeps timeoutBase milliseconds and starts the
 * activity, reporting a result only when that throws. bodyState is static, so the chosen grade is
 * shared by every instance and outlives any single run.
 */
package app.checks;

import android.app.Application;
import android.content.Intent;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.BodyStateActivity;

public class BodyStateCheck extends TestItem {

    /**
     * Holds an index into getStateLabels(), where 0 is the ideal label.
     */
    public static int bodyState = 0;

    /**
     * Both indices refer to positions in the getStateLabels() array: 2 is the good label and 4 the
     * cracked-or-curved label. Reordering the array changes what they point at.
     */
    public static int goodStateIndex = 2;
    public static int crackedStateIndex = 4;

    public static String[] getStateLabels() {
        Application app = ApplicationTApp.instance;
        return new String[]{
                app.getResources().getString(R.string.testbodystate_ideal),
                app.getResources().getString(R.string.testbodystate_closetoideal),
                app.getResources().getString(R.string.testbodystate_good),
                app.getResources().getString(R.string.testbodystate_significanttracesofexploitation),
                app.getResources().getString(R.string.testbodystate_crackedorcurved),
        };
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.bodystated);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.bodystate);
    }

    @Override
    public int getId() {
        return R.drawable.ic_display_24;
    }

    public BodyStateCheck(HardwareCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getCode() {
        return 1038;
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public void run(TestListener listener) {
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            Thread.sleep(timeoutBase);
            Application ctx = ApplicationTApp.instance;

            Intent i = new Intent(ctx, BodyStateActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationTApp.instance.startActivity(i);
        } catch (Exception e) {
            listener.onResult(this, status = new ErrorResult(e));
        }
    }
}
