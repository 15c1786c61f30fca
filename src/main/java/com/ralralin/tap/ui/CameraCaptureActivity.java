package com.ralralin.tap.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;

import app.test.TestItem;
import app.ui.callback.PreviewSessionCallback;

/**
 * Front camera twin of CameraPreviewActivity: previews the first camera that is not back-facing,
 * with its session set up through PreviewSessionCallback, and stores its results for check 1034.
 */
public class CameraCaptureActivity extends CameraPreviewActivity {

    public CameraCaptureActivity() {
        code = TestItem.CODE_1034;
        skippedFacing = CameraCharacteristics.LENS_FACING_BACK;
    }

    @Override
    public CameraCaptureSession.StateCallback sessionCallback() {
        return new PreviewSessionCallback(this);
    }
}
