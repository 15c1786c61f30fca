/*
 * Drives the camera preview screens and two chooser screens under Robolectric, each opened by
 * running its item through RunSupport. Two shadows registered for the whole class adapt
 * Robolectric's camera. Characteristics gives CameraCharacteristics the metadata shadow's key
 * listing, and Device supplies a handler when a capture session is created without one. cameraOk
 * adds a back and a front camera, feeds the preview a surface by hand, waits for the camera device
 * and presses Ok. choose checks that Next refuses without a pick, then picks a row by index and
 * returns the item's status.
 */
package com.ralralin.tap.ui;

import static app.checks.HardwareChecksTest.feature;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.TestItem;

import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraMetadata;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The camera screens and the two chooser screens, each started by its item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraAndChoiceScreensTest.Characteristics.class, CameraAndChoiceScreensTest.Device.class})
public class CameraAndChoiceScreensTest {

    /**
     * Robolectric's own CameraCharacteristics shadow does not extend its CameraMetadata shadow, so
     * getKeys() fails on it; this one does, as a phone's characteristics list their keys.
     */
    @Implements(CameraCharacteristics.class)
    public static class Characteristics extends ShadowCameraMetadata {
    }

    /** Robolectric's camera posts to a null handler; a phone then calls back on the caller's looper. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                Handler handler) throws CameraAccessException {
            // A null handler is replaced by one on the calling thread's looper before the call
            // reaches Robolectric's shadow, so session callbacks have a thread to run on.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    static void addCamera(String id, int facing) {
        CameraCharacteristics camera = new CameraCharacteristics(new CameraMetadataNative());
        // The private mProperties field is reached by reflection, so values are set on the
        // metadata these characteristics will return.
        CameraMetadataNative data = ReflectionHelpers.getField(camera, "mProperties");
        data.set(CameraCharacteristics.LENS_FACING, facing);
        data.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // A 640x480 size is listed for YUV_420_888 and also through the builder's size-only
        // overload.
        data.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).addOutputSize(new Size(640, 480)).build());
        // The key list holds the native tags of LENS_FACING and SENSOR_ORIENTATION, so these two
        // are the keys getKeys reports.
        data.set(CameraCharacteristics.REQUEST_AVAILABLE_CHARACTERISTICS_KEYS, new int[] {
                CameraCharacteristics.LENS_FACING.getNativeKey().getTag(),
                CameraCharacteristics.SENSOR_ORIENTATION.getNativeKey().getTag()});
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class))
                .addCamera(id, camera);
    }

    /** Both cameras; the screen shows its preview once the surface comes up, and Ok reports its camera. */
    static CheckResult cameraOk(int code, Class<? extends CameraPreviewActivity> cls) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        TestItem item = RunSupport.runOnly(code);
        CameraPreviewActivity screen = RunSupport.screen(cls);
        SurfaceTexture surface = new SurfaceTexture(0);
        TextureView view = screen.textureView;
        view.setSurfaceTexture(surface);
        // The test attaches a SurfaceTexture itself and calls the screen's own listener at
        // 640x480. The camera is only awaited after this call.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 480);
        RunSupport.await("the camera to open", () -> screen.cameraDevice != null);
        screen.findViewById(R.id.buttonOk).performClick();
        RunSupport.awaitStatus(item, OkResult.class);
        HardwareScreensTest.closed(screen);
        return item.status;
    }

    @Test
    public void frontCameraReported() {
        feature(PackageManager.FEATURE_CAMERA_FRONT, true);
        CheckResult result = cameraOk(1034, CameraCaptureActivity.class);
        // LENS_FACING_FRONT is 0 and LENS_FACING_BACK is 1, so the front screen must report facing
        // 0 and the back screen facing 1.
        assertTrue(result.messages.toString(), result.messages.contains("android.lens.facing : 0"));
    }

    @Test
    public void backCameraReported() {
        feature(PackageManager.FEATURE_CAMERA, true);
        CheckResult result = cameraOk(1032, CameraPreviewActivity.class);
        assertTrue(result.messages.toString(), result.messages.contains("android.lens.facing : 1"));
    }

    static void pick(ViewGroup rows, int index) {
        // The click goes to the linearLayoutRow inside the index-th child of the container, not to
        // the child itself.
        rows.getChildAt(index).findViewById(R.id.linearLayoutRow).performClick();
    }

    /** Next with nothing picked asks for a choice; else the pick is reported. */
    static CheckResult choose(int code, Class<? extends android.app.Activity> cls, int index) {
        TestItem item = RunSupport.runOnly(code);
        android.app.Activity screen = RunSupport.screen(cls);
        // The toast count is noted before Next is pressed, so the wait needs a new toast rather
        // than one left by an earlier call in the same test.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.buttonNext).performClick();
        RunSupport.await("the toast", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("please make a choice", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        pick(screen.findViewById(R.id.linearLayoutContainer), index);
        screen.findViewById(R.id.buttonNext).performClick();
        // After a pick, Next must finish the screen at once. The status is then read without
        // waiting.
        assertTrue(screen.isFinishing());
        return item.status;
    }

    @Test
    public void boxContentsCompleteSetPasses() {
        // Row 0 must pass; rows 1 and 2 must each fail with the title "bad".
        assertTrue(choose(1036, BoxContentsActivity.class, 0) instanceof OkResult);
        for (int index = 1; index <= 2; index++) {
            CheckResult result = choose(1036, BoxContentsActivity.class, index);
            assertTrue(result instanceof ErrorResult);
            assertEquals("bad", result.getTitle());
        }
    }

    @Test
    public void bodyStateUpToGoodPasses() {
        // Row 2 passes with "Good" as its second message, and row 3 fails with the title "bad".
        CheckResult good = choose(1038, BodyStateActivity.class, 2);
        assertTrue(good instanceof OkResult);
        assertEquals("Good", good.messages.get(1));
        CheckResult worn = choose(1038, BodyStateActivity.class, 3);
        assertTrue(worn instanceof ErrorResult);
        assertEquals("bad", worn.getTitle());
    }
}
