/*
 * Completes the infrared check inside run, with no activity: after the WAITING report and the
 * timeoutBase pause, it sets OK when the device declares FEATURE_CONSUMER_IR and NOT_APPLICABLE
 * otherwise. The declared feature flag is the whole test; no emitter is driven.
 */
package app.checks;

import android.app.Application;
import android.content.pm.PackageManager;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

public class InfraredTest extends TestItem {


    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            Thread.sleep(TestItem.timeoutBase);

            if (!app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR))
                status = CheckResult.NOT_APPLICABLE;
            else
                status = CheckResult.OK;

            // Reached by both branches of the if above, so one report covers OK and NOT_APPLICABLE
            // alike.
            listener.onResult(this, status);

        } catch (Exception e) {

            status = new ErrorResult(e);
            listener.onResult(this, status);
        }
    }

    /**
     * This class does not override shouldStop, so the TestItem behavior applies to it.
     */
    @Override
    public int getCode() {
        return 1006;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.infraredemitterd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.infraredemitter);
    }

    @Override
    public int getId() {
        return R.drawable.ic_antenna_24;
    }

    public InfraredTest(Test runner) {
        this.runner = runner;
    }
}
