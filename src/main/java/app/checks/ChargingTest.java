/*
 * Runs the charging check: run marks the item WAITING, blocks the calling thread for
 * TestItem.timeoutBase, then starts the tc activity in a new task. After that it reports nothing
 * itself; only a failure in the sleep or launch sends an ErrorResult. The getters give the code
 * 1030, the title and key strings and the battery icon.
 */
package app.checks;

import android.app.Application;
import android.content.Intent;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.tc;

public class ChargingTest extends TestItem {


    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            Thread.sleep(TestItem.timeoutBase);

            Intent i = new Intent(app, tc.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the Application
            // context, not from an Activity. Without it startActivity throws, and the catch below
            // would report an ErrorResult.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(i);

        } catch (Exception e) {

            status = new ErrorResult(e);
            listener.onResult(this, status);
        }
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public int getCode() {
        return 1030;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.chargingd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.charging);
    }

    @Override
    public int getId() {
        return R.drawable.ic_battery_charging_full_24;
    }

    public ChargingTest(Test runner) {
        this.runner = runner;
    }
}
