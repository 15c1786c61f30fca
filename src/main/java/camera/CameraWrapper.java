package camera;

import android.hardware.Camera;

/**
 * An opened camera with the id it was opened with.
 */
public class CameraWrapper {

    public final Camera camera;
    public final int cameraId;

    public CameraWrapper(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }
}
