/*
 * Starts the display-defects check by passing dm.class to startActivity after a timeoutBase wait,
 * without any feature check and without sending a result from run unless an exception occurs.
 * getDisplayStateNames is a static helper that builds localized display-condition labels. The
 * class also holds the public static fields position, count and CUR.
 */
package display;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.dm;

public class DefectsTest extends TestItem {

    /**
     * Fixed code returned by getCode.
     */
    static public final int CODE = 1208;
    static public final int ICON = R.drawable.ic_display_24;

    @Override
    public int getId() {
        return ICON;
    }

    @Override
    public int getCode() {
        return CODE;
    }

    public DefectsTest(DisplayCategory c) {
        runner = c;
    }
    public static int position=2;
    public static int count=4;
    public static int CUR = 0;

    /**
     * Builds a new array on every call with seven entries, read in source order from the
     * testdisplaystate_* strings, starting with testdisplaystate_ideal at index 0.
     */
    public static String[] getDisplayStateNames() {
        Context context = ApplicationTApp.instance;
        return new String[]{

                context.getResources().getString(R.string.testdisplaystate_ideal),
                context.getResources().getString(R.string.testdisplaystate_closetoideal),
                context.getResources().getString(R.string.testdisplaystate_good),
                context.getResources().getString(R.string.testdisplaystate_significanttracesofexploitation),
                context.getResources().getString(R.string.testdisplaystate_crackedorburned),
                context.getResources().getString(R.string.testdisplaystate_partiallossoffunctionality),
                context.getResources().getString(R.string.testdisplaystate_partiallossoffunctionality),
        };
    }

    @Override
    public String getTitle() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.defectsd);
        return s;
    }
    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public String getKey() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.defects);
        return s;
    }

    @Override
    public void run(final TestListener listener) {

        // First state: waiting...
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            // The activity is started only after this wait; no device feature is checked first.
            Thread.sleep(timeoutBase);
            Application app = ApplicationTApp.instance;
            Intent i = new Intent(app, dm.class);
            // NEW_TASK is required because the activity is started from the Application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationTApp.instance.startActivity(i);

        } catch (Exception e) {
            // Only a failure up to and including the activity start produces a result here;
            // otherwise run ends after WAITING.
            listener.onResult(this, status = new ErrorResult(e));
        }

    }
}
