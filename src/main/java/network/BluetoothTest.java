/*
 * Decides whether the Bluetooth check applies, using the FEATURE_BLUETOOTH system feature after a
 * timeoutBase wait. Without the feature, run reports NOT_APPLICABLE and calls
 * TestRunner.instance.runAll. With it, run starts BluetoothScanActivity in a new task and sends no
 * result. Any exception becomes an ErrorResult.
 */
package network;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.BluetoothScanActivity;

/**
 * Bluetooth check whose interactive part runs in the BluetoothScanActivity activity.
 */
public class BluetoothTest extends TestItem {

    /**
     * Fixed code returned by getCode.
     */
    static public final int CODE = 1806;
    static public final int ICON = R.drawable.ic_bluetooth_24;


    @Override
    public int getId() {
        return ICON;
    }

    @Override
    public int getCode() {
        return CODE;
    }

    public BluetoothTest(NetworkCategory c) {
        runner = c;
    }


    @Override
    public String getTitle() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.bluetoothd);
        return s;
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public String getKey() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.bluetooth);
        return s;
    }

    @Override
    public void run(final TestListener listener) {
        // First state: waiting...
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            // The feature check runs only after this wait.
            Thread.sleep(timeoutBase);
            PackageManager pm = ApplicationTApp.instance.getPackageManager();
            // Only this branch reports a result and calls runAll. The other branch returns after
            // starting the activity without calling onResult.
            if ( ! pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                listener.onResult(this, status = CheckResult.NOT_APPLICABLE);
                TestRunner.instance.runAll();
            } else {
                Application app = ApplicationTApp.instance;
                Intent i = new Intent(app, BluetoothScanActivity.class);
                // NEW_TASK is required because the activity is started from the Application
                // context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(i);
            }
        }catch (Exception e) {
            // On this path runAll is not called; only the ErrorResult is reported.
            listener.onResult(this, status = new ErrorResult(e));
        }
    }


}
