/*
 * Launches ScannerActivity from the package's launch intent and checks the start screen with and
 * without the required permissions. It also drives the manual-code dialog through to the list
 * screen of a run. Each launch first clears TestRunner.instance.finished so the activity starts
 * from an unfinished run.
 */
package com.ralralin.tap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * Resolves the launcher intent and asserts that it targets ScannerActivity, then builds the
     * activity through create, start and resume with setup(). Permissions are granted only when
     * asked, which is how missingPermissionsAreListed sees them refused.
     */
    static ScannerActivity launch(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        TestRunner.instance.finished = false;
        if (granted) {
            shadowOf(app).grantPermissions(TestRunner.requiredPermissions);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ScannerActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ScannerActivity.class, launch).setup().get();
    }

    @Test
    public void startScreenShowsStartButtonAndSession() {
        ScannerActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
        assertEquals("checking device: " + TestRunner.sessionId,
                ((TextView) activity.findViewById(R.id.textViewChecking)).getText().toString());
    }

    @Test
    public void missingPermissionsAreListed() {
        ScannerActivity activity = launch(false);
        String text = ((TextView) activity.findViewById(R.id.textViewMessagePermission)).getText().toString();
        assertTrue(text, text.startsWith(activity.getString(R.string.please_allow_required_permissions_to_start)));
        // The camera permission must be among those listed when none are granted.
        assertTrue(text, text.contains("android.permission.CAMERA"));
    }

    @Test
    public void demoCodeStartsRun() {
        // Waits until no task of an earlier test is active before reading the items and launching.
        RunSupport.await("no run", () -> TaskExecutor.executor.getActiveCount() == 0);
        // Taken before the launch so the later check looks at the item that the run starts first.
        TestItem first = TestRunner.instance.items.get(0);
        ScannerActivity activity = launch(true);
        shadowOf(activity).clickMenuItem(R.id.menu_entercodemanually);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        // The token from getTestToken is typed into the dialog's field and accepted with the
        // positive button.
        input.setText(ScannerActivity.getTestToken());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // currentScreen 3 is the list screen, and its list container must then be the first child
        // of the main layout.
        RunSupport.await("the list screen", () -> activity.currentScreen == 3);
        assertEquals(activity.listContainer, activity.mainLayout.getChildAt(0));
        RunSupport.await("the first item to wait", () -> first.status == CheckResult.WAITING);
        // Sets cancelled so the run started here is told to stop.
        TestRunner.instance.cancelled = true;
    }

    /**
     * Depth-first search of the view tree; returns the first EditText found, or null when the tree
     * has none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
