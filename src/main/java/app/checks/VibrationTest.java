/*
 * Runs the vibration check by reporting WAITING, waiting timeoutBase and starting
 * VibrationTestActivity2 in a new task. Whether the vibration itself passes is decided outside
 * this class. shouldStop returns true, and the getters give code 1001 and the vibration strings
 * and icon.
 */
package app.checks;

import android.app.Application;
import android.content.Intent;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.VibrationTestActivity2;

/**
 * Vibration check. It always hands off to the VibrationTestActivity2 activity without a feature
 * check. run reports a result itself only on an exception.
 */
public class VibrationTest extends TestItem {

    /**
     * Public, static and mutable, so one value is shared by every instance. 900, 500 and 3 hold
     * until some code assigns new values.
     */
    public static int vibrationOnMs = 900;
    public static int vibrationOffMs = 500;
    public static int vibrationRepeats = 3;


    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            // An interrupt during this sleep lands in the catch and is reported as an ErrorResult,
            // with no activity started.
            Thread.sleep(TestItem.timeoutBase);

            Intent i = new Intent(app, VibrationTestActivity2.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(i);


        }

        catch (Exception e) {

            status = new ErrorResult(e);
            listener.onResult(this, status);
        }
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.vibrationd);
    }


    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.vibration);
    }

    @Override
    public int getCode() {
        return 1001;
    }

    @Override
    public int getId() {
        return R.drawable.ic_vibration_24;
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    public VibrationTest(Test runner) {
        this.runner = runner;
    }
}
