/*
 * Counts the installed apps that contain components from known ad SDKs. run hands an AppScanner to
 * the shared thread pool and blocks on its future, so this check lasts as long as the full scan.
 * The scanner's map of records becomes a list of package names, which is the OkResult's detail,
 * with the count in its text.
 */
package checks.apps;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.api.ExecutorHolder;
import checks.apps.scan.AppScanner;
import checks.apps.scan.AppRecord;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class AdSdkCheck extends TestItem {

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.adapplicationsd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.adapplications);
    }

    @Override
    public int getId() {
        return R.drawable.ic_toys_24;
    }

    public AdSdkCheck(AppsCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getCode() {
        return 1301;
    }

    @Override
    public void run(TestListener listener) {
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            AppScanner appScanner = new AppScanner(ApplicationTApp.instance);
            Future<Object> future = ExecutorHolder.threadPool.submit(appScanner);
            Object result;
            try {
                result = future.get();
            } catch (InterruptedException | ExecutionException e) {
                // An interrupted wait and an exception thrown inside call() both end up here.
                result = Boolean.FALSE;
            }
            // a failed scan leaves a non-map result, so the cast below fails and is reported as an error
            Map<String, AppRecord> recordsByPackage = (Map<String, AppRecord>) result;
            // Generic types are erased, so the cast above checks only that result is a Map. A
            // wrong value type would fail here or in the loop instead.
            ArrayList<AppRecord> records = new ArrayList<>(recordsByPackage.values());
            ArrayList<String> ids = new ArrayList<>();
            for (AppRecord record : records) {
                ids.add(record.packageInfo.packageName);
            }
            // The map holds only packages with at least one matched SDK, so with two such apps the
            // text is the detected label followed by ':2'.
            String s = ApplicationTApp.instance.getString(R.string.detected) + ":" + ids.size();
            listener.onResult(this, status = new OkResult(s, ids));
        } catch (Exception e) {
            listener.onResult(this, status = new ErrorResult(e));
        }
    }
}
