/*
 * Starts TestBlockActivity for the block-button check after reporting WAITING and sleeping for
 * timeoutBase milliseconds. It sends no result itself on success, only an ErrorResult if sleeping
 * or starting the activity throws.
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
import com.ralralin.tap.ui.TestBlockActivity;

public class BlockButtonCheck extends TestItem {

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.blockbuttond);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.blockbutton);
    }

    @Override
    public String getExtra() {
        return ApplicationTApp.instance.getString(R.string.tapblockbutton);
    }

    @Override
    public int getId() {
        return R.drawable.ic_mobile_screen_share_24;
    }

    public BlockButtonCheck(HardwareCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getCode() {
        return 1018;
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

            Intent i = new Intent(ctx, TestBlockActivity.class);
            // The extra carries the same 1018 that getCode returns, so the two must be changed
            // together to stay equal.
            i.putExtra("extra_test_id", 1018);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // Application context, not from an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);

        } catch (Exception e) {
            listener.onResult(this, status = new ErrorResult(e));
        }
    }
}
