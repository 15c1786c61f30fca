/*
 * Starts the colour check by launching LcdCheckActivity in a new task after a timeoutBase wait. No
 * feature check is made, and run sends no result unless the wait or the launch throws, which
 * becomes an ErrorResult. The title and key come from the lcdcolorsd and lcdcolors string
 * resources.
 */
package display;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.LcdCheckActivity;

/**
 * Colour check that hands the interactive part to the LcdCheckActivity activity.
 */
public class LcdColorsTest extends TestItem {

    /**
     * Fixed code returned by getCode.
     */
    static public final int CODE = 1201;
    static public final int ICON = R.drawable.ic_color_lens_24;


    @Override
    public int getId() {
        return ICON;
    }
    @Override
    public int getCode() {
        return CODE;
    }


    public LcdColorsTest(DisplayCategory c) {
        runner = c;
    }


    @Override
    public String getTitle() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.lcdcolorsd);
        return s;
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public String getKey() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.lcdcolors);
        return s;
    }

    @Override
    public void run(final TestListener listener) {
        // First state: waiting...
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            // The launch happens only after this wait.
            Thread.sleep(timeoutBase);
            Application app = ApplicationTApp.instance;
            Intent i = new Intent(app, LcdCheckActivity.class);
            // NEW_TASK is required because the activity is started from the Application context,
            // not from an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationTApp.instance.startActivity(i);
        }catch (Exception e) {
            // Reached only if the sleep is interrupted or the activity start throws; in every
            // other case WAITING is the only report from run.
            listener.onResult(this, status = new ErrorResult(e));
        }
    }
}
