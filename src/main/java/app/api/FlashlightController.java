/*
 * Turns the device flash on and off as a torch, choosing the method by API level. On API 23 and
 * later it asks CameraManager to set torch mode on the first camera that reports a flash. Earlier
 * versions open the legacy Camera, set its flash mode, and start or stop its preview. Only turnOn
 * fetches the CameraManager into the shared field, so on newer devices turnOff and
 * findFlashCameraId rely on an earlier turnOn. Failures are printed and swallowed, leaving the
 * torch as it was.
 */
package app.api;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class FlashlightController {

    public Context context;
    public Camera camera;
    public Camera.Parameters cameraParams;

    public CameraManager cameraManager;

    public FlashlightController(Context context){
        this.context = context;
    }

    /**
     * Returns the first camera that reports a flash. Returns "-1" when there is none or camera
     * access fails; setTorchMode rejects that id, and the callers catch the rejection.
     */
    public String findFlashCameraId(){
        try {
            for (String camId : cameraManager.getCameraIdList()){
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(camId);
                if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)){
                    return camId;
                }
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return "-1";
    }


    /**
     * On the legacy path the flash is set off, then the preview is stopped and the camera
     * released, in that order, so the device camera is free afterwards.
     */
    public void turnOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager.setTorchMode(findFlashCameraId(), false);
            } catch (CameraAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (camera == null) {
                    // Opened lazily and kept in the field, so on and off act on the same Camera
                    // instance; turnOff releases it and clears the field for the next turnOn.
                    camera = Camera.open();
                }
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                camera.release();
                camera = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void turnOn(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                cameraManager.setTorchMode(findFlashCameraId(), true);

            } catch (CameraAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }else {
            try {
                // The camera stays open after turnOn so the torch stays lit; the next turnOff
                // reuses this instance.
                if (camera == null) {
                    camera = Camera.open();
                }
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                // The preview is started after the flash mode is applied; turnOff stops it before
                // releasing the camera.
                camera.startPreview();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
