/*
 * Launches the vo activity for the volume buttons check after the WAITING report and timeoutBase
 * pause. It passes extra_test_id 1014, the same code getCode returns. No hardware feature is
 * checked, so every device gets the activity unless the pause or launch throws; then onResult
 * receives an ErrorResult. getExtra supplies the tapvolumebuttons prompt.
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
import com.ralralin.tap.ui.vo;

public class VolumeButtonsTest extends TestItem {


    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            Thread.sleep(TestItem.timeoutBase);

            Intent i = new Intent(app, vo.class);
            i.putExtra("extra_test_id", 1014);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting from the Application context needs the FLAG_ACTIVITY_NEW_TASK set above.
            // run then returns and leaves the result to the activity.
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
    public int getCode() {
        return 1014;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.volumebuttonsd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.volumebuttons);
    }

    @Override
    public int getId() {
        return R.drawable.ic_volume_up_24;
    }

    public VolumeButtonsTest(Test runner) {
        this.runner = runner;
    }

    @Override
    public String getExtra() {

        Application app = ApplicationTApp.instance;

        return app.getString(R.string.tapvolumebuttons);
    }
}
