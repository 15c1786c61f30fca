/*
 * Decides from isSdCardMounted whether to open StorageCheckActivity. run reports WAITING, waits
 * timeoutBase, resets probeCount to 5 and calls the probe. The probe reads the external storage
 * state through Environment and then decides from probeCount alone. A false answer gives
 * NOT_APPLICABLE and a direct runAll. A true answer launches the activity with extra_test_id 1020.
 * Exceptions become an ErrorResult.
 */
package app.checks;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.StorageManager;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;
import app.test.TestRunner;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.StorageCheckActivity;

import java.io.File;

/**
 * Storage check. It launches StorageCheckActivity with this test's code, or reports NOT_APPLICABLE
 * when isSdCardMounted returns false.
 */
public class SdCardTest extends TestItem {

    /**
     * isSdCardMounted increments it every time; run sets it back to 5 first, so every run probes
     * as the first one does.
     */
    public int probeCount = 5;

    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            Thread.sleep(TestItem.timeoutBase);

            // The reset must come right before the probe, because isSdCardMounted compares
            // probeCount with 6 after incrementing it.
            probeCount = 5;
            if (!isSdCardMounted()) {

                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);

                TestRunner.instance.runAll();

                return;
            }

            Intent i = new Intent(app, StorageCheckActivity.class);
            // The same value getCode returns.
            i.putExtra("extra_test_id", 1020);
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
        return 1020;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.sdcardd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.sdcard);
    }

    @Override
    public int getId() {
        return R.drawable.ic_sd_card_24;
    }

    public SdCardTest(Test runner) {
        this.runner = runner;
    }

    @Override
    public String getExtra() {
        return ApplicationTApp.instance.getResources().getString(R.string.insertsdcard);
    }

    /**
     * Trace from run's reset: probeCount 5 becomes 6 on the increment. When storage is mounted
     * writable the update gives 6 - 6 + 6 = 6; otherwise it stays 6. So with that starting value
     * the method returns true for every storage state. Called without the reset, for example twice
     * in a row, the second call starts at 6 or more and returns false.
     */
    public boolean isSdCardMounted()  {

        boolean mounted = true;

        Application app = ApplicationTApp.instance;
        PackageManager manager = app.getPackageManager();


        probeCount++;
        StorageManager strgMgr = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);

        File externalDir= Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();
        File dir = Environment.getExternalStorageDirectory();
        boolean removable = Environment.isExternalStorageRemovable();
        String extState = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        // MEDIA_MOUNTED sets both flags. MEDIA_MOUNTED_READ_ONLY sets only the available flag,
        // which is not enough for the counter update below.
        if (Environment.MEDIA_MOUNTED.equals(extState)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extState)) {
            mExternalStorageAvailable = true;
        }
        if(mExternalStorageAvailable && mExternalStorageWriteable) {
            probeCount = probeCount - 6 + probeCount;
        }

        // The probe only passes while the counter stays at 6
        if (probeCount != 6)
            mounted = false;

        return mounted;
    }
}
