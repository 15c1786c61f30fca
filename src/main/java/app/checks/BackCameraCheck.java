/*
 * Hands the back-camera check off to a preview screen when the device reports a rear camera, and
 * otherwise marks it not applicable. run first reports WAITING and sleeps for timeoutBase
 * milliseconds. On the camera path it starts CameraPreviewActivity and reports no result itself.
 * On the other path it reports NOT_APPLICABLE and calls TestRunner.instance.runAll(). Any
 * exception, including an interrupted sleep, becomes an ErrorResult.
 */
package app.checks;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.CameraPreviewActivity;

public class BackCameraCheck extends TestItem {

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.backcamerad);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.backcamera);
    }

    @Override
    public int getId() {
        return R.drawable.ic_photo_camera_24;
    }

    public BackCameraCheck(HardwareCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getCode() {
        return 1032;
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

            // FEATURE_CAMERA is the platform feature for a camera facing away from the screen, so
            // a device with only a front camera takes the else branch.
            if (ApplicationTApp.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Application ctx = ApplicationTApp.instance;

                Intent i = new Intent(ctx, CameraPreviewActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
            } else {
                listener.onResult(this, status = CheckResult.NOT_APPLICABLE);
                TestRunner.instance.runAll();
            }

        } catch (Exception e) {
            listener.onResult(this, status = new ErrorResult(e));
        }
    }
}
