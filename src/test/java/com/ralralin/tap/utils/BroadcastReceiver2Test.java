/*
 * Robolectric test of the ongoing notification with id 12301 shown while a run waits on the mt
 * screen. The first run checks the notification's title, text, two action titles and flags. It
 * then fires the content intent, which must start ScannerActivity with FLAG_ACTIVITY_CLEAR_TOP,
 * and the first action, which must skip the item, close the screen and drop the notification. A
 * second run fires the second action under the NoExit security manager, so the expected
 * System.exit arrives as a SecurityException the test can catch and the test JVM keeps running.
 */
package com.ralralin.tap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.check.result.CheckResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.RunSupport;
import com.ralralin.tap.ui.ScannerActivity;
import com.ralralin.tap.ui.ScannerRunTest;
import com.ralralin.tap.ui.mt;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiver2Test {

    /** Lets everything but the process's end. */
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing aborts the exit and keeps its status in the message so a failure shows
            // which code was asked for.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void notificationTapSkipAndExit() throws Exception {
        ActivityController<ScannerActivity> main = ScannerRunTest.launch();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        main.pause();
        TestItem item = RunSupport.runOnly(1204);
        mt screen = RunSupport.screen(mt.class);
        Notification shown = shadowOf(manager).getNotification(12301);
        assertEquals(item.getKey(), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("tests in progress", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Skip", shown.actions[0].title);
        assertEquals("Exit", shown.actions[1].title);
        // Masking with the two flags compares only them, so other flags set on the notification
        // don't change the result.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
                shown.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));

        shown.contentIntent.send();
        // Idling lets the sent PendingIntent's work run before its effects are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Action 0 is the one asserted above as "Skip".
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckResult.SKIPPED, item.status);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(manager).getNotification(12301));
        main.resume();
        // The second run starts only after TestRunner.instance.finished turns true.
        RunSupport.await("the run to go on to its end", () -> TestRunner.instance.finished);

        main.pause();
        RunSupport.runOnly(1204);
        RunSupport.screen(mt.class);
        // The manager is installed only around the exit action, and the finally block removes it
        // so later tests run without it.
        System.setSecurityManager(new NoExit());
        try {
            shadowOf(manager).getNotification(12301).actions[1].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if sending the action and idling returned without an exit attempt.
            fail("the process went on");
        } catch (RuntimeException e) {
            // Walks the cause chain down to the SecurityException; each step asserts a further
            // cause exists, so a chain without one fails with the top exception's text rather than
            // a NullPointerException.
            for (Throwable t = e; !(t instanceof SecurityException); t = t.getCause()) {
                assertTrue(e.toString(), t.getCause() != null);
            }
        } finally {
            System.setSecurityManager(null);
        }
        assertNull(shadowOf(manager).getNotification(12301));
        // After the exit action the notification is gone and the main screen is finishing.
        assertTrue(main.get().isFinishing());
    }
}
