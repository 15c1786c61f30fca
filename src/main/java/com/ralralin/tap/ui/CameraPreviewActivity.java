/*
 * Shows a live camera2 preview from the first camera whose facing is not skippedFacing. OK records
 * that camera's characteristics as an OkResult under code, Skip records SKIPPED, and setup or
 * access errors record an ErrorResult. onResume starts a background HandlerThread, then sets up
 * outputs and opens the camera at once, or leaves that to textureListener until the TextureView
 * surface exists. setupCameraOutputs picks the camera, preview size and an ImageReader whose
 * frames are closed unread. stateCallback.onOpened then builds the preview request and a capture
 * session handled by CameraSessionCallback. onPause closes the device, then the reader, then the
 * thread, and the cycle repeats on the next resume.
 */
package com.ralralin.tap.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.ImageReader.OnImageAvailableListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.callback.CameraSessionCallback;
import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;

import com.ralralin.tap.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraPreviewActivity extends AppCompatActivity {
    /**
     * Maps Surface display rotation constants to degrees for the rotation sum in
     * setupCameraOutputs.
     */
    public static SparseIntArray ORIENTATIONS;
    public TextureView textureView;

    /**
     * An {@link ImageReader} receiving camera frames, which are discarded.
     */
    public ImageReader imageReader;
    /**
     * Built in onOpened with only the TextureView surface as a target, although the session it
     * runs in also carries the image reader's surface.
     */
    public CaptureRequest.Builder previewRequestBuilder;

    /**
     * Overlay drawn above the TextureView with a transparent pixel format; its holder callbacks do
     * nothing.
     */
    public SurfaceView previewSurface;
    /**
     * Set at the start of onPause so imageListener stops reading the reader, and cleared in
     * onResume.
     */
    public boolean paused = false;

    public String cameraId;

    /**
     * Created in onResume and cleared in onPause. Camera open callbacks and the image listener run
     * on this thread.
     */
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;

    public CameraDevice.StateCallback stateCallback;
    public Size previewSize;
    /**
     * The listeners are built in the constructor, so they exist before onResume hands them to the
     * framework.
     */
    public final OnImageAvailableListener imageListener;
    public CameraDevice cameraDevice;
    public TextureView.SurfaceTextureListener textureListener;

    static {
        ORIENTATIONS = new SparseIntArray();
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);
    }

    public CameraCharacteristics characteristics;

    /**
     * The check the results go to, and the facing setupCameraOutputs passes over; the front
     * camera twin CameraCaptureActivity sets its own.
     */
    public int code = TestItem.CODE_1032;
    public int skippedFacing = CameraCharacteristics.LENS_FACING_FRONT;

    public CameraPreviewActivity() {
        this.textureListener = new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
                CameraPreviewActivity.configureFromTexture(CameraPreviewActivity.this, width, height);
                CameraPreviewActivity.this.openCamera();
            }

            public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
                return false;
            }

            public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
            }

            public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
            }
        };
        this.imageListener = new OnImageAvailableListener() {
            public void onImageAvailable(final ImageReader imageReader) {
                if (CameraPreviewActivity.this.paused) {
                    return;
                }
                // The reader holds one image at most, so each frame is closed at once to let the
                // next one arrive.
                imageReader.acquireLatestImage().close();
            }
        };
        this.stateCallback = new CameraDevice.StateCallback() {
            // Closing the device and clearing the field here keeps onPause from closing the same
            // device again.
            public void onDisconnected(final CameraDevice cameraDevice) {
                cameraDevice.close();
                CameraPreviewActivity.this.cameraDevice = null;
            }

            public void onError(final CameraDevice cameraDevice, final int error) {
                cameraDevice.close();
                CameraPreviewActivity.this.cameraDevice = null;
            }

            // Runs on backgroundHandler once openCamera succeeds. The texture buffer is sized to
            // previewSize, so the view receives frames at the chosen preview resolution.
            public void onOpened(final CameraDevice cameraDevice) {
                CameraPreviewActivity.this.cameraDevice = cameraDevice;
                final CameraPreviewActivity activity = CameraPreviewActivity.this;
                final SurfaceTexture surfaceTexture = activity.textureView.getSurfaceTexture();
                surfaceTexture.setDefaultBufferSize(activity.previewSize.getWidth(), activity.previewSize.getHeight());
                final Surface surface = new Surface(surfaceTexture);
                try {
                    CameraPreviewActivity.this.previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    CameraPreviewActivity.this.previewRequestBuilder.addTarget(surface);
                    // With a null handler, the session callbacks use the looper of the current
                    // thread, which here is the background thread.
                    cameraDevice.createCaptureSession(Arrays.asList(surface, CameraPreviewActivity.this.imageReader.getSurface()), activity.sessionCallback(), null);
                } catch (CameraAccessException ex) {
                    ex.printStackTrace();
                    // An access failure is reported as this check's error, and the screen closes.
                    CameraPreviewActivity.reportError(CameraPreviewActivity.this, ex);
                    CameraPreviewActivity.this.finish();
                }
            }
        };
    }

    /**
     * Records SKIPPED under whatever check the activity's code field holds.
     */
    public static void reportCancelled(final CameraPreviewActivity cameraPreviewActivity) {
        TestRunner.instance.setResult(cameraPreviewActivity.code, CheckResult.SKIPPED);
    }

    /**
     * Builds a TEMPLATE_RECORD request that targets both the texture and the image reader, with
     * the texture buffer sized to the view rather than to previewSize. cameraDevice and
     * imageReader must already be set.
     */
    public static CaptureRequest createPreviewRequest(final CameraPreviewActivity cameraPreviewActivity) throws CameraAccessException {
        final SurfaceTexture surfaceTexture = cameraPreviewActivity.textureView.getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(cameraPreviewActivity.textureView.getWidth(), cameraPreviewActivity.textureView.getHeight());
        final Surface surface = new Surface(surfaceTexture);
        final CaptureRequest.Builder captureRequestBuilder = cameraPreviewActivity.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        captureRequestBuilder.addTarget(surface);
        captureRequestBuilder.addTarget(cameraPreviewActivity.imageReader.getSurface());
        return captureRequestBuilder.build();
    }

    public static void reportError(final CameraPreviewActivity cameraPreviewActivity, final Exception ex) {
        TestRunner.instance.setResult(cameraPreviewActivity.code, new ErrorResult(ex));
    }

    /**
     * Each call returns a new CameraSessionCallback bound to this activity.
     */
    public CameraCaptureSession.StateCallback sessionCallback() {
        return new CameraSessionCallback(this);
    }

    /**
     * Picks the first camera that is not skippedFacing. characteristics is set for every camera
     * examined, so if all are skippedFacing it holds the last one and cameraId stays unset.
     */
    public final void setupCameraOutputs(final int viewWidth, final int viewHeight) {
        final CameraManager cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Cameras are checked in the order the manager lists them. The first whose facing
            // differs from skippedFacing is configured, and then the loop breaks.
            for (final String cameraId : cameraManager.getCameraIdList()) {
                this.characteristics = cameraManager.getCameraCharacteristics(cameraId);
                if (this.characteristics.<Integer>get(android.hardware.camera2.CameraCharacteristics.LENS_FACING) == this.skippedFacing) {
                    continue;
                }
                final StreamConfigurationMap map = this.characteristics.<StreamConfigurationMap>get(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                final int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
                // For example, display ROTATION_90 (90) with a sensor orientation of 90 gives (90
                // + 90 + 360) % 360 = 180.
                int totalRotation = (CameraPreviewActivity.ORIENTATIONS.get(rotation) + this.characteristics.<Integer>get(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION) + 360) % 360;
                final List<Size> sizes = Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888));
                // Arrays.asList is backed by the array, so this sorts the YUV sizes in place by
                // ascending area.
                Collections.sort(sizes, new AreaAscendingComparator());
                android.util.Size size = null;

                // Takes the smallest-area YUV size whose longer side reaches the view's longer
                // side. For example, a 1080x1920 view needs a side of at least 1920, so 1920x1080
                // is chosen over 2560x1440, and 1280x720 is too small.
                for (final android.util.Size candidate : sizes) {
                    if (Math.max(candidate.getWidth(), candidate.getHeight()) >= Math.max(viewWidth, viewHeight)) {
                        size = candidate;
                        break;
                    }
                }
                int width;
                int height;
                if (size != null) {
                    width = size.getWidth();
                    height = size.getHeight();
                } else {
                    // If no YUV size is large enough, the view's dimensions are used swapped, with
                    // width taken from viewHeight.
                    width = viewHeight;
                    height = viewWidth;
                }
                // The chosen YUV width and height become the target aspect ratio and minimum for
                // the SurfaceTexture sizes.
                this.previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                // maxImages is 1, which is why imageListener must close each frame. The listener
                // runs on backgroundHandler, so onResume must create the handler before this call.
                this.imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 1);
                this.imageReader.setOnImageAvailableListener(this.imageListener, this.backgroundHandler);
                // cameraId is assigned only for the camera that was actually configured.
                this.cameraId = cameraId;
                break;
            }
        } catch (final CameraAccessException ex) {
            // CameraAccessException comes only from the manager calls, which run before any
            // assignment in an iteration, so cameraId, previewSize and imageReader keep their
            // earlier values.
            ex.printStackTrace();
        }
    }


    public void onPause() {
        // Raised first, so a frame delivered during teardown is ignored.
        this.paused = true;
        if (null != this.cameraDevice) {
            this.cameraDevice.close();
            this.cameraDevice = null;
        }
        // Made again by setupCameraOutputs on resume.
        if (null != this.imageReader) {
            this.imageReader.close();
            this.imageReader = null;
        }
        // quitSafely lets already queued messages run, and join waits for the thread to end before
        // the handler is dropped. If the wait is interrupted, both fields stay set.
        this.backgroundThread.quitSafely();
        try {
            this.backgroundThread.join();
            this.backgroundThread = null;
            this.backgroundHandler = null;
        } catch (final InterruptedException ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * A fresh thread is needed on each resume because onPause quit the previous one.
     */
    public void onResume() {
        super.onResume();
        this.paused = false;
        this.backgroundThread = new HandlerThread("Cam2ApiImage");
        this.backgroundThread.start();
        this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
        try {
            // After a pause the texture already exists, so the camera is reopened directly. On
            // first start the surface is not ready yet, and textureListener does the setup when it
            // becomes available.
            if (this.textureView.isAvailable()) {
                this.setupCameraOutputs(this.textureView.getWidth(), this.textureView.getHeight());
                this.openCamera();
            } else {
                this.textureView.setSurfaceTextureListener(this.textureListener);
            }
        } catch (final Exception ex) {
            // Any exception from setup or opening is recorded as this check's error, and the
            // screen closes.
            ex.printStackTrace();
            TestRunner.instance.setResult(this.code, new ErrorResult(ex));
            this.finish();
        }
    }

    /**
     * Keeps sizes with exactly the requested aspect ratio, compared with integer division, that
     * are at least width by height, and returns the smallest by area. E.g. width=1920,
     * height=1080: 1920x1080 passes and 1280x720 fails the minimum. With no match it returns the
     * first entry, so choices must not be empty, and width must not be zero.
     */
    public static Size chooseOptimalSize(final Size[] choices, final int width, final int height) {
        final ArrayList<Size> list = new ArrayList<Size>();
        for (final Size size : choices) {
            // Integer division makes the ratio test exact only for sizes that divide evenly. For
            // example, with 1920x1080 requested, 1440x1080 gives 1440*1080/1920 = 810, not 1080,
            // so it is rejected.
            if (size.getHeight() == size.getWidth() * height / width && size.getWidth() >= width && size.getHeight() >= height) {
                list.add(size);
            }
        }
        if (list.size() > 0) {
            // ClosestSizeComparator orders by area, so min returns the smallest qualifying size.
            return Collections.min(list, new ClosestSizeComparator());
        }
        return choices[0];
    }

    /**
     * Called from textureListener with the surface size once the texture is available.
     */
    public static void configureFromTexture(final CameraPreviewActivity cameraPreviewActivity, final int width, final int height) {
        cameraPreviewActivity.setupCameraOutputs(width, height);
    }

    @SuppressLint({"MissingPermission"})
    public final void openCamera() {
        final CameraManager cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        try {
          // Before Android M the install-time grant covers the camera. From M on, a missing grant
          // triggers a request with code 0, and the method returns without opening the camera.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                if (this.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    Toast.makeText(this, "Video pp required access to camera", Toast.LENGTH_SHORT).show();
                }
                this.requestPermissions(new String[]{"android.permission.CAMERA"}, 0);
                return;
            }
            // Open results arrive on stateCallback through backgroundHandler; the device is not
            // usable until onOpened runs.
            cameraManager.openCamera(this.cameraId, this.stateCallback, this.backgroundHandler);
        } catch (final CameraAccessException ex) {ex.printStackTrace();}
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activityc1);
        // Keeps the screen on and full screen while the preview runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().getDecorView().setSystemUiVisibility(5894);
        final View decorView = this.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(final int visibility) {
                // Whenever SYSTEM_UI_FLAG_FULLSCREEN is cleared by a visibility change, the flag
                // set from above is applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0x0) {
                    decorView.setSystemUiVisibility(5894);
                }
            }
        });
        ((Button) this.findViewById(R.id.buttonSkip)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                CameraPreviewActivity.reportCancelled(CameraPreviewActivity.this);
                CameraPreviewActivity.this.finish();
            }
        });
        ((Button) this.findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final CameraPreviewActivity activity = CameraPreviewActivity.this;
                // characteristics stays null until setupCameraOutputs has examined a camera;
                // before then, OK does nothing.
                if(activity.characteristics!=null)
                {
                    final CameraPreviewActivity owner = CameraPreviewActivity.this;

                    final ArrayList<String> stringArrayList = new ArrayList<String>();
                    // Each key becomes a "name : value" line. A key whose value cannot be read or
                    // printed throws inside the try and is left out of the list.
                    final Iterator<CameraCharacteristics.Key<?>> iterator = owner.characteristics.getKeys().iterator();
                    while (iterator.hasNext()) {
                        final CameraCharacteristics.Key<?> key = iterator.next();
                        try {
                            final Object value = owner.characteristics.get(key);

                            stringArrayList.add(key.getName() + " : " + value.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Uses the activity's code field, so the result goes to whatever check code
                    // holds.
                    TestRunner.instance.setResult(code, new OkResult("Ok",stringArrayList));
                    CameraPreviewActivity.this.finish();
                }

            }
        });
        (this.previewSurface = (SurfaceView) this.findViewById(R.id.surfaceView)).setZOrderOnTop(true);
        final SurfaceHolder holder = this.previewSurface.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
            }

            public void surfaceCreated(final SurfaceHolder surfaceHolder) {
            }

            public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
            }
        });
        // Must be set here, because onResume reads it right after onCreate.
        this.textureView = (TextureView) this.findViewById(R.id.textureView);
        final ConstraintLayout contentLayout = (ConstraintLayout) this.findViewById(R.id.content);
        TestRunner.currentActivity = this;
    }

    public void onDestroy() {
        super.onDestroy();
        TestRunner.currentActivity = null;
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 from openCamera is handled, and only a denial shows a toast.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.getApplicationContext(), "Application will not run without camera service", Toast.LENGTH_SHORT).show();
        }
    }

    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final View decorView = this.getWindow().getDecorView();
    }

    /**
     * A raw Comparator that casts both arguments to Size. Areas are computed as long so large
     * sizes cannot overflow an int, and signum reduces the difference to -1, 0 or 1.
     */
    public static class AreaAscendingComparator implements Comparator {
        @Override
        public int compare(final Object o, final Object o2) {
            final Size size = (Size) o;
            final Size size2 = (Size) o2;
            return Long.signum((long) size.getWidth() * size.getHeight() - (long) size2.getWidth() * size2.getHeight());
        }
    }

    /**
     * Same area ordering as AreaAscendingComparator but typed for Size; used with Collections.min
     * to find the smallest qualifying size.
     */
    public static class ClosestSizeComparator implements Comparator<Size> {
        @Override
        public int compare(final Size size, final Size size2) {
            return Long.signum((long) size.getWidth() * size.getHeight() - (long) size2.getWidth() * size2.getHeight());
        }
    }
}
