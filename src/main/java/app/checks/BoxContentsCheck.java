/*
 * Launches BoxContentsActivity to record what came in the box, and offers the three labels for
 * that choice. run reports WAITING, sleeps timeoutBase milliseconds and starts the activity from
 * the Application context. It reports only an ErrorResult, and only if that fails.
 */
package app.checks;

import android.app.Application;
import android.content.Intent;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.BoxContentsActivity;

public class BoxContentsCheck extends TestItem {

    /**
     * Static index into getStateLabels(), shared by all instances: 0 selects the complete-set
     * label, 1 partial and 2 missing.
     */
    public static int contentsState = 0;

    public static String[] getStateLabels() {
        Application app = ApplicationTApp.instance;
        // A fresh array is built on each call from the current resources, so the labels follow the
        // device language. Its order fixes the meaning of contentsState.
        return new String[]{
                app.getResources().getString(R.string.testboxcontents_complete_set),
                app.getResources().getString(R.string.testboxcontents_partial_set),
                app.getResources().getString(R.string.testboxcontents_set_is_missing),
        };
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.boxcontentsd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.boxcontents);
    }

    @Override
    public int getId() {
        return R.drawable.ic_baseline_view_in_ar_24;
    }

    public BoxContentsCheck(HardwareCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getCode() {
        return 1036;
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public void run(TestListener listener) {
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            Thread.sleep(timeoutBase);
            Application ctx = ApplicationTApp.instance;

            Intent i = new Intent(ctx, BoxContentsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationTApp.instance.startActivity(i);
        } catch (Exception e) {
            listener.onResult(this, status = new ErrorResult(e));
        }
    }
}
