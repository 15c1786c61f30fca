/*
 * Runs the headphone check, gated on FEATURE_AUDIO_OUTPUT. A device without declared audio output
 * gets NOT_APPLICABLE and the runner is resumed through runAll; any other device is sent to the hj
 * activity. As in the sibling checks, run first reports WAITING and waits timeoutBase. An
 * exception during the wait or the launch is reported as an ErrorResult.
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
import com.ralralin.tap.ui.hj;

public class HeadphoneJackTest extends TestItem {

    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            Thread.sleep(TestItem.timeoutBase);

            if (!app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT)) {

                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);

                // Resumes the runner itself, because no activity will take over on this path.
                TestRunner.instance.runAll();

                return;
            }

            Intent i = new Intent(app, hj.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(i);

        } catch (Exception e) {

            status = new ErrorResult(e);
            listener.onResult(this, status);
        }
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.headphonejackd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.headphonejack);
    }

    @Override
    public int getCode() {
        // 1010 is this check's code. Unlike HomeButtonTest and VolumeButtonsTest, the intent here
        // carries no extra_test_id.
        return 1010;
    }

    @Override
    public int getId() {
        return R.drawable.ic_chip_24;
    }

    public HeadphoneJackTest(Test runner) {
        this.runner = runner;
    }
}
