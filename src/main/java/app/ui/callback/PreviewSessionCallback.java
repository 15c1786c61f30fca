/*
 * Handles capture session setup for CameraCaptureActivity: a configured session gets a repeating
 * preview request driven by the activity's background handler, and a failed setup shows a short
 * toast.
 */
package app.ui.callback;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.widget.Toast;

import com.ralralin.tap.R;
import com.ralralin.tap.ui.CameraCaptureActivity;

public class PreviewSessionCallback extends CameraCaptureSession.StateCallback
{
    public final CameraCaptureActivity activity;

    public PreviewSessionCallback(final CameraCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured(final CameraCaptureSession cameraCaptureSession) {
        try {
            // The preview request is built fresh from the activity, and a null capture callback
            // means individual frame results go unobserved.
            cameraCaptureSession.setRepeatingRequest(CameraCaptureActivity.createPreviewRequest(activity), null, activity.backgroundHandler);
        }
        catch (CameraAccessException ex) {
            // On an access error the user sees a toast, the trace is printed, the error is
            // reported through the activity, and the activity closes.
            final String string = activity.getString(R.string.unabletosetupcamerapreview);
            Toast.makeText(activity.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            CameraCaptureActivity.reportError(activity, ex);
            activity.finish();
        }
    }

    @Override
    public void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
        // Here only the toast appears; the activity is neither reported to nor finished.
        final String string = activity.getString(R.string.unabletosetupcamerapreview);
        Toast.makeText(activity.getApplicationContext(), string, Toast.LENGTH_SHORT).show();
    }
}
