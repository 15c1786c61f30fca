/*
 * Lists every feature the package manager reports for the device. The names become the detail list
 * of an OkResult described by the done string, and any exception yields an ErrorResult instead.
 * Unlike the sensor checks, run does not sleep first.
 */
package app.system;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

public class SystemFeaturesCheck extends TestItem {
    public SystemFeaturesCheck(SystemCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getId() {
        return R.drawable.ic_assignment_turned_in_24;
    }


    @Override
    public int getCode() {
        return 1404;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.systemfeaturesd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.systemfeatures);
    }

    @Override
    public void run(TestListener listener) {


        status = CheckResult.WAITING;
        listener.onProgress(this, status);
        ApplicationTApp app = ApplicationTApp.instance;

        try {

            PackageManager pm = app.getPackageManager();
            ArrayList<String> systemFeatures = new ArrayList<>();
            // An entry that stands for an OpenGL ES version has a null name, so the list can
            // contain null.
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            for (FeatureInfo f : features)
                systemFeatures.add(f.name);

            // The content can't fail the check: an empty feature array still gives an OK result
            // with an empty list.
            String resultdesc = app.getString(R.string.done);
            status = new OkResult(resultdesc, systemFeatures);
            listener.onResult(this, status);

        } catch (Exception e) {
            status = new ErrorResult(e);
            listener.onResult(this, status);

        }

    }
}
