/*
 * Reacts to capture session setup for CameraPreviewActivity: once configured it starts a repeating
 * preview request on the activity's background handler, and on failure it tells the user with a
 * short toast.
 */
package app.ui.callback;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.widget.Toast;

import com.ralralin.tap.R;
import com.ralralin.tap.ui.CameraPreviewActivity;

public class CameraSessionCallback extends CameraCaptureSession.StateCallback
{
    public final CameraPreviewActivity activity;

    public CameraSessionCallback(final CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured(final CameraCaptureSession cameraCaptureSession) {
        try {
            // The request is built fresh from the activity, and no capture callback is passed, so
            // per-frame results are not observed here.
            cameraCaptureSession.setRepeatingRequest(CameraPreviewActivity.createPreviewRequest(activity), null, activity.backgroundHandler);
        }
        catch (CameraAccessException ex) {
            // An access error is shown to the user, printed, reported through the activity, and
            // then the activity is finished because no preview can run.
            final String string = activity.getString(R.string.unabletosetupcamerapreview);
            Toast.makeText(activity.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            CameraPreviewActivity.reportError(activity, ex);
            activity.finish();
        }
    }

    @Override
    public void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
        // A failed configuration only shows the toast; the activity stays open and nothing is
        // reported.
        final String string = activity.getString(R.string.unabletosetupcamerapreview);
        Toast.makeText(activity.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }
}
