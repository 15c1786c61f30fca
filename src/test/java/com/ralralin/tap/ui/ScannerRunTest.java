package com.ralralin.tap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.PrefsManager;
import app.check.result.CheckResult;
import app.test.TaskExecutor;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScannerRunTest {

    /** Finds the first view showing the text, depth first. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void demoRunEndsWithResult() throws Exception {
        RunSupport.await("no run", () -> TaskExecutor.executor.getActiveCount() == 0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(TestRunner.requiredPermissions);
        ActivityController<ScannerActivity> main = Robolectric.buildActivity(ScannerActivity.class).setup();
        ScannerActivity activity = main.get();
        TestRunner runner = TestRunner.instance;
        runner.listeners.clear();
        PrefsManager.getInstance().prefs.edit().putString("key_0001", ScannerActivity.getTestToken()).commit();
        ScannerActivity.startTestRun(activity);
        Intent[] next = new Intent[1];
        long t0 = System.currentTimeMillis();
        while (true) {
            RunSupport.await("a screen or the end", () -> runner.finished
                    || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
            if (next[0] == null) {
                break;
            }
            System.out.println("SCREEN " + next[0].getComponent() + " at " + (System.currentTimeMillis() - t0));
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            main.pause();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, next[0]).setup();
            View skip = withText(screen.get().getWindow().getDecorView(), activity.getString(R.string.skip));
            System.out.println("  skip " + skip);
            if (skip != null) {
                skip.performClick();
            } else {
                NotificationManager nm = app.getSystemService(NotificationManager.class);
                shadowOf(nm).getNotification(12301).actions[0].actionIntent.send();
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("  finishing " + screen.get().isFinishing() + " " + runner.currentItem.getKey() + " " + runner.currentItem.status.getTitle());
            screen.pause();
            main.resume();
            screen.stop().destroy();
            next[0] = null;
        }
        System.out.println("END at " + (System.currentTimeMillis() - t0));
        for (TestItem i : runner.items) System.out.println("  " + i.getCode() + " " + i.getKey() + " " + i.status.getText().replace("\r\n", " | "));
        assertEquals("Result: " + runner.getOkItems().size() + " of 36", activity.activeTestText.getText().toString());
    }
}
