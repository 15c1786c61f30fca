/*
 * Decides whether the GPS check applies. If it does, passes cl.class to startActivity with
 * CODE_1112 under the extra_test_id key, and sends no result from run in that case. When the GPS
 * feature is absent, run reports NOT_APPLICABLE and calls TestRunner.instance.runAll itself.
 * formatLocation is a separate static helper that renders a Location as a latitude and longitude
 * string.
 */
package app.sensors;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;

import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.cl;

public class GpsTest extends TestItem {

    static public final int ICON = R.drawable.ic_location_24;

    @Override
    public int getId() {
        return ICON;
    }

    @Override
    public int getCode() {
        return CODE_1112;
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    public GpsTest(SensorsCategory c) {
        runner = c;
    }

    @Override
    public String getTitle() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.gpsd);
        return s;
    }

    @Override
    public String getKey() {

        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.gps);
        return s;
    }

    @Override
    public void run(final TestListener listener) {
        // First state: waiting...
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            Thread.sleep(timeoutBase);
            PackageManager pm = ApplicationTApp.instance.getPackageManager();
            // This branch is the only place in run that calls runAll. The other branch starts the
            // activity and returns without calling onResult.
            if ( ! pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                listener.onResult(this, status = CheckResult.NOT_APPLICABLE);
                TestRunner.instance.runAll();
            } else {
                Application app = ApplicationTApp.instance;
                Intent i = new Intent(app, cl.class);
                // The started activity receives this item's code under the extra_test_id key.
                i.putExtra("extra_test_id", CODE_1112);
                // NEW_TASK is required because startActivity is called on the Application context,
                // not on an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(i);
            }
        }catch (Exception e) {
            listener.onResult(this, status = new ErrorResult(e));
        }
    }

    /**
     * Latitude comes first, then longitude, each converted by Location.convert in FORMAT_DEGREES
     * and joined by a single space. loc must be non-null, since its getters are called directly.
     */
    public static String formatLocation(Location loc) {
        StringBuilder sb = new StringBuilder();
        sb.append(Location.convert(loc.getLatitude(), Location.FORMAT_DEGREES));
        sb.append(" ");
        sb.append(Location.convert(loc.getLongitude(), Location.FORMAT_DEGREES));
        return sb.toString();
    }
}
