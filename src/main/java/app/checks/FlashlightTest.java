/*
 * Runs the flashlight check: after the WAITING report and the timeoutBase pause, it asks the
 * package manager whether the device declares a camera flash. Without one it reports
 * NOT_APPLICABLE and restarts the runner. With one it opens the fl activity in a new task and
 * leaves the result to that screen. Exceptions from the sleep, the lookup or the launch are
 * reported as an ErrorResult.
 */
package app.checks;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.fl;

public class FlashlightTest extends TestItem {


    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            Thread.sleep(TestItem.timeoutBase);

            if (!app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);

                // No activity is launched on this path, so runAll is called here to keep the run
                // going. The return then skips the launch below.
                TestRunner.instance.runAll();

                return;
            }

            Intent i = new Intent(app, fl.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(i);

        } catch (Exception e) {

            status = new ErrorResult(e);
            listener.onResult(this, status);
        }
    }

    @Override
    public boolean shouldStop() {
        // Returns true here, as the other checks in this package do when run hands off to an
        // activity.
        return true;
    }

    @Override
    public int getCode() {
        return 1012;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.flashlightd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.flashlight);
    }

    @Override
    public int getId() {
        return R.drawable.ic_flashlight_on_24;
    }

    public FlashlightTest(Test runner) {
        this.runner = runner;
    }
}
