/*
 * Runs the telephony step by reporting a waiting status, pausing, then handing the work to
 * SimCheckActivity started from the application instance. In this code, onResult is called only
 * when the pause or the activity start throws, and then with an ErrorResult built from that
 * exception.
 */
package app.check.telephony;

import android.app.Application;
import android.content.Intent;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.SimCheckActivity;

public class TelephonyCheckStep extends TestItem
{
    @Override
    public void run(final TestListener listener)
    {
        // The status field is assigned before the listener is told, so anything reading status
        // sees the same WAITING value the listener got.
        listener.onProgress(this, status = CheckResult.WAITING);
        try
        {
            // Sleeps timeoutBase milliseconds on the calling thread; an interruption lands in the
            // catch below and becomes an error status.
            Thread.sleep(timeoutBase);
            final Application application = ApplicationTApp.instance;
            final Intent intent = new Intent(application, SimCheckActivity.class);
            // started from the application context, so it needs a new task
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
        catch (Exception ex)
        {
            listener.onResult(this, status = new ErrorResult(ex));
        }
    }

    @Override
    public String getTitle()
    {
        return ApplicationTApp.instance.getResources().getString(R.string.telephonyd);
    }

    @Override
    public String getKey()
    {
        return ApplicationTApp.instance.getResources().getString(R.string.telephony);
    }

    @Override
    public int getId()
    {
        return R.drawable.ic_sim_card_24;
    }

    @Override
    public int getCode()
    {
        return 1602;
    }

    @Override
    public boolean shouldStop()
    {
        return true;
    }

    /**
     * Stores the owning group as runner; TelephonyCheckGroup passes itself here.
     */
    public TelephonyCheckStep(TelephonyCheckGroup runner) {
        this.runner = runner;
    }
}
