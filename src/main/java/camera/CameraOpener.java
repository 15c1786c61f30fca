/*
 * Opens a camera when run and hands the result to the preview callback stored on the handler
 * thread. The callback is always posted to the main looper, so it runs on the main thread.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

public class CameraOpener implements Runnable {

    public final int cameraId;
    public final CameraHandlerThread handlerThread;

    public CameraOpener(CameraHandlerThread handlerThread, int cameraId) {
        this.handlerThread = handlerThread;
        this.cameraId = cameraId;
    }

    @Override
    public void run() {
        Camera camera = null;
        try {
            // -1 opens the default camera
            camera = cameraId == -1 ? Camera.open() : Camera.open(cameraId);
        } catch (Exception exc) {
            // camera unavailable; the preview receives null
        }
        // Copied into a final local because the anonymous Runnable below can only capture
        // effectively final variables, and camera is reassigned in the try.
        final Camera opened = camera;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A failed open arrives as null rather than as a wrapper, so the callback must
                // handle null.
                handlerThread.preview.setupCameraPreview(
                        opened == null ? null : new CameraWrapper(opened, cameraId));
            }
        });
    }
}
