/*
 * Drives each hardware check's screen under Robolectric. A test shapes the shadowed device state
 * the item needs, starts the item with RunSupport.runOnly and picks up its screen with
 * RunSupport.screen. It then feeds the screen clicks, broadcasts, key events or shadow state
 * changes and asserts the status the item now holds. Most tests end with closed, which waits for
 * the screen to finish and then runs its pause and destroy callbacks. The vibrator and torch
 * checks come after that call, so they see what the screen left running once torn down.
 */
package com.ralralin.tap.ui;

import static app.checks.HardwareChecksTest.addVolume;
import static app.checks.HardwareChecksTest.feature;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.check.result.CheckResult;
import app.check.result.OkResult;
import app.check.result.SkippedResult;
import app.check.result.WaitingResult;
import app.checks.HardwareChecksTest;
import app.checks.SdCardTest;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;

/** The hardware screens, each started by its item and reporting through TestRunner.setResult. */
@RunWith(RobolectricTestRunner.class)
public class HardwareScreensTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android pausing and destroying a screen that has finished. */
    static void closed(Activity activity) {
        // Waits until finish() has been called, then calls onPause and onDestroy through the
        // instrumentation so any teardown in them has run before the caller's next assertion.
        RunSupport.await(activity.getLocalClassName() + " to finish", activity::isFinishing);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    static void assertWaiting(TestItem item) {
        // The condition holds at once, so this wait is made only for what RunSupport.await does
        // before it tests a condition, which its message names as handling the queued broadcasts
        // and keys.
        RunSupport.await("the broadcasts and keys to be handled", () -> true);
        // The status text is the failure message, so a wrong outcome shows what the screen
        // reported instead.
        assertTrue(item.status.getText(), item.status instanceof WaitingResult);
    }

    static void flashCamera() {
        // Camera "0" reports a flash unit and the flash feature is declared, so the torch screen
        // opens against that camera id.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app().getSystemService(CameraManager.class)).addCamera("0", flash);
        feature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @Test
    public void vibrationPulsesAndOkPasses() {
        TestItem item = RunSupport.runOnly(1001);
        VibrationTestActivity2 screen = RunSupport.screen(VibrationTestActivity2.class);
        Vibrator vibrator = app().getSystemService(Vibrator.class);
        // The test goes on only once the shadow vibrator records a 900 ms vibration, so the screen
        // must have started its pulse.
        RunSupport.await("a pulse", () -> shadowOf(vibrator).getMilliseconds() == 900);
        screen.findViewById(R.id.buttonOk).performClick();
        assertSame(CheckResult.OK, item.status);
        closed(screen);
        // Holds only after closed, which ran the screen's pause and destroy callbacks.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void flashlightTorchOnWhileShown() {
        flashCamera();
        TestItem item = RunSupport.runOnly(1012);
        fl screen = RunSupport.screen(fl.class);
        CameraManager cameras = app().getSystemService(CameraManager.class);
        // The torch is already on for camera "0" as soon as the screen is up, before any button is
        // pressed.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        screen.findViewById(R.id.buttonOk).performClick();
        assertSame(CheckResult.OK, item.status);
        closed(screen);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void flashlightWithoutFlashCameraStillAnswers() {
        // The feature is declared but camera "0" reports no flash unit; the screen must still open
        // and its Skip button must still report.
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadowOf(app().getSystemService(CameraManager.class)).addCamera("0", noFlash);
        feature(PackageManager.FEATURE_CAMERA_FLASH, true);
        TestItem item = RunSupport.runOnly(1012);
        fl screen = RunSupport.screen(fl.class);
        screen.findViewById(R.id.buttonSkip).performClick();
        assertSame(CheckResult.SKIPPED, item.status);
        closed(screen);
    }

    @Test
    public void silentRingerWaitsForNormal() {
        feature(PackageManager.FEATURE_MICROPHONE, true);
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Starts silent so the item cannot finish until the ringer mode changes while its screen
        // is shown.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        HardwareChecksTest.hear(1666);
        TestItem item = RunSupport.runOnly(1008);
        ss screen = RunSupport.screen(ss.class);
        assertWaiting(item);
        // Only this change to normal mode lets the item go from waiting to an OkResult.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        RunSupport.awaitStatus(item, OkResult.class);
        closed(screen);
    }

    @Test
    public void chargingNeedsConnectThenDisconnect() {
        TestItem item = RunSupport.runOnly(1030);
        tc screen = RunSupport.screen(tc.class);
        // A disconnect before any connect must not pass the item.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertWaiting(item);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // After the connect the item still waits, and the instruction has switched to asking for
        // the cable to be pulled.
        assertWaiting(item);
        assertEquals(screen.getString(R.string.disconnectpowercable), screen.instructionText.getText().toString());
        // Only this second disconnect, after a connect, completes the item.
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        RunSupport.awaitStatus(item, OkResult.class);
        closed(screen);
    }

    @Test
    public void headphonesPluggedThenUnplugged() {
        feature(PackageManager.FEATURE_AUDIO_OUTPUT, true);
        TestItem item = RunSupport.runOnly(1010);
        hj screen = RunSupport.screen(hj.class);
        // The "state" extra is 1 for plugged and 0 for unplugged; plugging alone leaves the item
        // waiting and switches the instruction to unplugging.
        app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertWaiting(item);
        assertEquals(screen.getString(R.string.unplugheadphones), screen.instructionText.getText().toString());
        app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        RunSupport.awaitStatus(item, OkResult.class);
        closed(screen);
    }

    @Test
    public void volumeKeysBothNeededInEitherOrder() {
        // Both orders are run, each with a fresh run of the item, so neither key alone may pass
        // it.
        int[][] orders = {{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN},
                {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP}};
        for (int[] keys : orders) {
            TestItem item = RunSupport.runOnly(1014);
            vo screen = RunSupport.screen(vo.class);
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[0]));
            assertWaiting(item);
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[1]));
            assertSame(CheckResult.OK, item.status);
            closed(screen);
        }
    }

    @Test
    public void homeKeyPassesAndBringsAppBack() {
        // Registers one app task so the screen has a task to move to the front once the home key
        // is seen.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(app().getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        TestItem item = RunSupport.runOnly(1016);
        th screen = RunSupport.screen(th.class);
        // Screen-off and a close-dialogs broadcast with reason "lock" must both leave the item
        // waiting.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        assertWaiting(item);
        // Only the "homekey" reason passes; the status is asserted after the task has moved to the
        // front.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        RunSupport.await("the app brought to the front", () -> shadowOf(task).hasMovedToFront());
        assertSame(CheckResult.OK, item.status);
        closed(screen);
    }

    @Test
    public void lockKeyPassesWhenScreenGoesOff() {
        TestItem item = RunSupport.runOnly(1018);
        TestBlockActivity screen = RunSupport.screen(TestBlockActivity.class);
        // Screen-off is the only event sent, and it alone must give OK.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        RunSupport.await("the result", () -> item.status == CheckResult.OK);
        closed(screen);
    }

    @Test
    public void sdCardReportedOnceARemovableVolumeIsFound() {
        // As a first run leaves it: a second run is to probe as the first did.
        ((SdCardTest) TestRunner.instance.findByCode(1020)).probeCount = 6;
        // Only a non-removable volume exists at first, so the item waits.
        addVolume("/storage/emulated/0", false);
        TestItem item = RunSupport.runOnly(1020);
        StorageCheckActivity screen = RunSupport.screen(StorageCheckActivity.class);
        assertWaiting(item);
        // With Robolectric's 4096-byte blocks, 1000 blocks give 4,096,000 bytes, shown as "Total:
        // 3.9 MiB", and 400 available blocks give 1,638,400 bytes (1.5625 MiB), shown as
        // "Available: 1.6 MiB".
        ShadowStatFs.registerStats("/storage/1234-ABCD", 1000, 500, 400);
        // Adding the removable volume while the screen waits is what lets the item report OK.
        addVolume("/storage/1234-ABCD", true);
        RunSupport.awaitStatus(item, OkResult.class);
        assertTrue(item.status.messages.contains("Path: /storage/1234-ABCD"));
        assertTrue(item.status.messages.contains("Removable: true"));
        assertTrue(item.status.messages.contains("Total: 3.9 MiB"));
        assertTrue(item.status.messages.contains("Available: 1.6 MiB"));
        assertEquals("Available SD card: \n/storage/1234-ABCD", ((TextView) screen.findViewById(R.id.test_instruction)).getText().toString());
        closed(screen);
    }

    /** Every screen with a Skip button reports SKIPPED and closes. */
    @Test
    public void skipReportsSkipped() {
        // Declares every feature and the flash camera so each screen below opens rather than
        // ending without one.
        flashCamera();
        feature(PackageManager.FEATURE_AUDIO_OUTPUT, true);
        feature(PackageManager.FEATURE_CAMERA, true);
        feature(PackageManager.FEATURE_CAMERA_FRONT, true);
        feature(PackageManager.FEATURE_MICROPHONE, true);
        // Vibrate mode is set before the items run, so item 1008's screen starts in that mode.
        app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Class<?>[] screens = {VibrationTestActivity2.class, fl.class, ss.class, tc.class, hj.class, vo.class,
                th.class, TestBlockActivity.class, StorageCheckActivity.class, CameraCaptureActivity.class,
                CameraPreviewActivity.class};
        // codes[i] starts the item whose screen is screens[i]; the two arrays must stay in step.
        int[] codes = {1001, 1012, 1008, 1030, 1010, 1014, 1016, 1018, 1020, 1034, 1032};
        for (int i = 0; i < codes.length; i++) {
            TestItem item = RunSupport.runOnly(codes[i]);
            Activity screen = RunSupport.screen(screens[i].asSubclass(Activity.class));
            // Screens name their Skip button either skip_button or buttonSkip; the first is used
            // where present.
            int skip = screen.findViewById(R.id.skip_button) != null ? R.id.skip_button : R.id.buttonSkip;
            screen.findViewById(skip).performClick();
            RunSupport.awaitStatus(item, SkippedResult.class);
            closed(screen);
        }
        // Skipping every screen must not have started any further activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
