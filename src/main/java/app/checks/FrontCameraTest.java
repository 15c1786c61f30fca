/*
 * Runs the front camera check: run posts WAITING, sleeps for timeoutBase, then branches on
 * FEATURE_CAMERA_FRONT. If the feature is missing it reports NOT_APPLICABLE and calls
 * TestRunner.instance.runAll directly. If it is present it starts CameraCaptureActivity with
 * FLAG_ACTIVITY_NEW_TASK and sends no result from here. Any exception in the try, including an
 * interrupted sleep, becomes an ErrorResult passed to onResult.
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
import com.ralralin.tap.ui.CameraCaptureActivity;

/**
 * Front camera check. It hands off to the CameraCaptureActivity activity, or reports NOT_APPLICABLE
 * when the device declares no front camera.
 */
public class FrontCameraTest extends TestItem {


    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            // The sleep runs on whatever thread calls run, so that thread is blocked for
            // timeoutBase before the feature check.
            Thread.sleep(TestItem.timeoutBase);

            if (!app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {

                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);

                TestRunner.instance.runAll();

                return;
            }

            Intent i = new Intent(app, CameraCaptureActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Success is left to the launched activity; run returns without calling onResult on
            // this path.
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
        return 1034;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.frontcamerad);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.frontcamera);
    }

    @Override
    public int getId() {
        return R.drawable.ic_photo_camera_24;
    }

    public FrontCameraTest(Test runner) {
        this.runner = runner;
    }
}
