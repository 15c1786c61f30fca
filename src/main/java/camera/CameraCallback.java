package camera;

/**
 * Receives the opened camera, or null when it could not be opened, on the main thread.
 */
public interface CameraCallback {
    void setupCameraPreview(CameraWrapper cameraWrapper);
}
