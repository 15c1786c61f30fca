/*
 * Robolectric tests of opening a test's details from a list row and of a group screen tracking
 * results on the shared TestRunner.instance. Each test writes the runner's item statuses, finished
 * flag or listeners directly before building screens, so what the screens show follows from state
 * the test set itself. The helper tap clicks a row and hands back the intent it started, while
 * text reads a TextView inside a view; the assertions are built from both. The first test expects
 * the tapped row's code under the "testid" extra, and the second starts a screen with the
 * "groupid" extra.
 */
package com.ralralin.tap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.check.result.CheckResult;
import app.check.result.OkResult;
import app.test.TaskExecutor;
import app.test.Test;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestDetailsActivityTest {

    /** Taps the list's row and returns the screen it started, or null. */
    static Intent tap(ListView list, int position) {
        // populateItems has the shadow ListView create its row views, so getChildAt has a child to
        // click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        // Idling the main looper runs the work the click posted, so any started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the next recorded intent off the queue and gives null when
        // nothing was started, which the assertNull checks below rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @org.junit.Test
    public void rowOpensDetailsOnlyAfterTheRun() {
        TestRunner runner = TestRunner.instance;
        for (TestItem item : runner.items) {
            // Every item is set to SKIPPED first, so the only rows that differ are the two set
            // next.
            item.status = CheckResult.SKIPPED;
        }
        TestItem first = runner.items.get(0);
        first.status = new OkResult("Ok", new ArrayList<>(Arrays.asList("checked")));
        // Row 1 stays WAITING; tapping it must start nothing even though the run is marked
        // finished.
        runner.items.get(1).status = CheckResult.WAITING;
        // With finished true, row 0 opens details; it is set false later to check that the same
        // tap then shows a toast instead.
        runner.finished = true;
        ScannerActivity activity = ScannerRunTest.launch().get();

        Intent intent = tap(activity.testListView, 0);
        // getIntExtra defaults to 0, so a missing "testid" fails unless the code is 0.
        assertEquals(first.getCode(), intent.getIntExtra("testid", 0));
        TestDetailsActivity details = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup().get();
        assertEquals(first.getKey(), text(details.getWindow().getDecorView(), R.id.textViewName));
        // The content is the result title followed by each message, each ending in CRLF: "Ok" and
        // "checked" give "Ok\r\nchecked\r\n".
        assertEquals("Ok\r\nchecked\r\n", text(details.getWindow().getDecorView(), R.id.textViewContent));

        assertNull(tap(activity.testListView, 1));
        runner.finished = false;
        assertNull(tap(activity.testListView, 0));
        assertEquals("detail info of test: please run all tests first", ShadowToast.getTextOfLatestToast());
    }

    @org.junit.Test
    public void groupScreenFollowsItsGroup() {
        TestRunner runner = TestRunner.instance;
        // Waits until the executor has no active task, so no run still in flight changes statuses
        // during the test.
        RunSupport.await("no run", () -> TaskExecutor.executor.getActiveCount() == 0);
        // Clearing the listeners first means the check after pause depends only on this screen.
        runner.listeners.clear();
        Test group = Test.registry.get(4);
        for (TestItem item : runner.items) {
            item.status = CheckResult.NOT_STARTED;
        }
        // The group is passed under "groupid" by its weight, not by its index in the registry.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ta.class).putExtra("groupid", group.getWeight());
        ActivityController<ta> controller = Robolectric.buildActivity(ta.class, start).setup();
        ta screen = controller.get();
        ListView list = screen.findViewById(R.id.listViewTestItems);
        shadowOf(list).populateItems();
        // One child per group item means the list holds only the group's items.
        assertEquals(group.items.size(), list.getChildCount());

        runner.setResult(group.items.get(0).getCode(), CheckResult.OK);
        runner.setResult(runner.items.get(0).getCode(), CheckResult.OK);
        shadowOf(Looper.getMainLooper()).idle();
        // Two results are set, yet progress is asserted as 1 of a max of 4, which the title shows
        // as 1/4 = 25%.
        assertEquals(1, screen.progressBar.getProgress());
        assertEquals(4, screen.progressBar.getMax());
        assertEquals("Testing progress : 25%", screen.getTitle().toString());
        assertEquals(CheckResult.OK.getTitle(), text(list.getChildAt(0), R.id.textViewTestResult));

        assertEquals(group.items.get(1).getCode(), tap(list, 1).getIntExtra("testid", 0));
        // Pausing the controller must take the screen out of runner.listeners.
        controller.pause();
        assertFalse(runner.listeners.contains(screen));
    }
}
