/*
 * Reports whether the device appears rooted, as the text of an OkResult. After waiting
 * delayMillis, run asks e_2.l with the application and picks the rooted or notrooted string. Only
 * an exception produces an ErrorResult.
 */
package app.system;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.TestItem;
import app.test.TestListener;

import c.b.b.l.f.g.e_2;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

public class RootCheck extends TestItem {


    public RootCheck(SystemCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getId() {
        return R.drawable.ic_admin_panel;
    }


    @Override
    public int getCode() {
        // A plain number, where the other checks return a CODE_ constant.
        return 1406;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.isrootedd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.isrooted);
    }

    @Override
    public void run(TestListener listener) {


        status = CheckResult.WAITING;
        listener.onProgress(this, status);
        ApplicationTApp app = ApplicationTApp.instance;

        try {

            Thread.sleep(delayMillis);

            String resultDesc;
            // Root detection provided by a library
            if (e_2.l(ApplicationTApp.instance))
                resultDesc = app.getString(R.string.rooted);
            else
                resultDesc = app.getString(R.string.notrooted);
            // Both outcomes count as OK; the rooted state travels only in the description, with no
            // detail list.
            status = new OkResult(resultDesc, null);
            listener.onResult(this, status);

        } catch (Exception e) {
            status = new ErrorResult(e);
            listener.onResult(this, status);

        }

    }


}
