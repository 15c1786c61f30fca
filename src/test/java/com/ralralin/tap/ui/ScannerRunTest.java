/*
 * Runs the whole demo run through the main screen and checks its progress display and the result
 * tabs. launch readies shared state before each start: no active task, an empty started-intent
 * queue, no listeners and running cleared. demoRunGoesToItsEnd then skips each screen the run
 * opens until TestRunner reports finished. After the run it checks that the demo code is not saved
 * and no further task was queued.
 */
package com.ralralin.tap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.api.PrefsManager;
import app.api.ThreadPools;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.checks.SpeakerMicTest;
import app.test.TaskExecutor;
import app.test.TestItem;
import app.test.TestRunner;
import app.tap.view.TestItemView;

import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScannerRunTest {

    /** Launches the main screen as the launcher does, after any earlier run has stopped. */
    public static ActivityController<ScannerActivity> launch() {
        // Earlier runs may still be queued on the executor; the launch waits until none is active.
        RunSupport.await("no run", () -> TaskExecutor.executor.getActiveCount() == 0);
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one intent from the queue, so the loop ends with it empty and later
        // reads see only this test's screens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started by an earlier test's run
        }
        // Listeners from earlier activities are dropped so only this launch hears the runner.
        TestRunner.instance.listeners.clear();
        TestRunner.instance.running = false; // else its onResume would go on with an earlier test's run
        shadowOf(app).grantPermissions(TestRunner.requiredPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(ScannerActivity.class, launch).setup();
    }

    /** The first view showing the text, depth first. */
    static View withText(View view, String text) {
        // contentEquals compares any CharSequence, so styled text matches as well as plain
        // strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String row(ScannerActivity activity, int position) {
        // Robolectric does not lay out the list by itself; populateItems creates its children so
        // getChildAt can find the row.
        shadowOf(activity.testListView).populateItems();
        return ((TestItemView) activity.testListView.getChildAt(position)).resultView.getText().toString();
    }

    @Test
    public void demoRunGoesToItsEnd() throws Exception {
        ActivityController<ScannerActivity> main = launch();
        ScannerActivity activity = main.get();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        TestRunner runner = TestRunner.instance;
        // Left set by an earlier test's silent ringer, it would stop the run after this item's N/A.
        ((SpeakerMicTest) runner.findByCode(1008)).muted = false;
        shadowOf(activity).clickMenuItem(R.id.menu_entercodemanually);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ScannerActivityTest.findEditText(dialog.getWindow().getDecorView()).setText(ScannerActivity.getTestToken());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the accepted code start the run before the loop polls it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent[] next = new Intent[1];
        TestItem[] item = new TestItem[1];
        long tasks = 0;
        while (!runner.finished) {
            // Each wait is for one item: the next one to start, its screen or the end.
            RunSupport.await("the run to go on after " + runner.currentItem, () -> runner.finished
                    || (next[0] = shadowOf(app).getNextStartedActivity()) != null || runner.currentItem != item[0]);
            item[0] = runner.currentItem;
            if (next[0] == null) {
                // The item moved on without starting a screen, so there is nothing to skip.
                continue;
            }
            // Integer division: with 5 of 36 items set this gives 500 / 36 = 13, shown as "13%".
            int percent = 100 * runner.countSet() / runner.size();
            assertEquals(percent, activity.progressBar.getProgress());
            assertEquals(percent + "%", activity.progressText.getText().toString());
            assertTrue(activity.activeTestText.getText().toString().startsWith(item[0].getKey()));
            assertEquals(item[0].getId(), shadowOf(activity.activeTestIcon.getDrawable()).getCreatedFromResId());

            // The item's screen comes up over the main one and is skipped: by its own Skip button
            // or, where it has none, by the notification's Skip.
            main.pause();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
            View skip = withText(screen.get().getWindow().getDecorView(), activity.getString(R.string.skip));
            if (skip != null) {
                skip.performClick();
            } else {
                // With no Skip button in the screen, the first action of notification 12301 is
                // fired instead.
                shadowOf(manager).getNotification(12301).actions[0].actionIntent.send();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.get().isFinishing());
            assertEquals(item[0].getKey(), CheckResult.SKIPPED, item[0].status);
            // The main screen resumes before the closing one is stopped and destroyed, in
            // Android's usual order when returning to an activity.
            screen.pause();
            main.resume();
            screen.stop().destroy();
            next[0] = null;
            // Records the pool's task count after each skipped screen; the final check compares
            // against it.
            tasks = ThreadPools.executor.getTaskCount();
        }
        RunSupport.await("the runner to stop", () -> TaskExecutor.executor.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("100%", activity.progressText.getText().toString());
        // The summary counts the OK items out of all 36.
        assertEquals("Result: " + runner.getOkItems().size() + " of 36", activity.activeTestText.getText().toString());
        assertEquals(CheckResult.SKIPPED.getTitle(), row(activity, 0));
        assertNull(shadowOf(manager).getNotification(12301));
        // The demo code is forgotten and nothing is sent.
        assertEquals("", PrefsManager.getInstance().getSavedKey());
        // An unchanged count means no task was queued once the last item was skipped.
        assertEquals(tasks, ThreadPools.executor.getTaskCount());
    }

    @Test
    public void tabsShowEachKindWithItsCount() {
        TestRunner runner = TestRunner.instance;
        // Waits for any earlier run to stop so it cannot overwrite the statuses set here.
        RunSupport.await("no run", () -> TaskExecutor.executor.getActiveCount() == 0);
        CheckResult bad = new ErrorResult("bad", null);
        // Items 0-1 get the error, 2-4 not applicable, 5-8 skipped and 9-35 OK: 2 failed, 3 + 4 =
        // 7 skipped, 27 passed, 36 in all.
        for (int i = 0; i < runner.items.size(); i++) {
            runner.items.get(i).status = i < 2 ? bad : i < 5 ? CheckResult.NOT_APPLICABLE
                    : i < 9 ? CheckResult.SKIPPED : CheckResult.OK;
        }
        runner.finished = true;
        ScannerActivity activity = launch().get();
        String[] names = {"total", "passed", "skipped", "failed"};
        int[] counts = {36, 27, 7, 2};
        // Going from tab 3 down to 0, each select() moves away from the tab selected before, and
        // the loop ends on the total tab.
        for (int tab = 3; tab >= 0; tab--) {
            activity.tabLayout.getTabAt(tab).select();
            ListAdapter adapter = activity.testListView.getAdapter();
            assertEquals(names[tab], counts[tab], adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                CheckResult status = ((TestItem) adapter.getItem(i)).status;
                // The skipped tab lists not-applicable items as well as skipped ones; the total
                // tab takes anything.
                assertTrue(names[tab], tab == 0 || tab == 1 && status instanceof OkResult
                        || tab == 3 && status instanceof ErrorResult
                        || tab == 2 && (status == CheckResult.SKIPPED || status == CheckResult.NOT_APPLICABLE));
            }
            // Each tab title is its name, a CR LF, and the count in brackets.
            assertEquals(names[tab] + "\r\n(" + counts[tab] + ")", activity.tabLayout.getTabAt(tab).getText().toString());
        }
        // Back on the total tab, row 0 is item 0, whose title is the error text.
        assertEquals("bad", row(activity, 0));
    }
}
