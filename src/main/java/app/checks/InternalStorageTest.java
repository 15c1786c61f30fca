/*
 * Runs the internal storage check synchronously and returns its findings as text lines in report.
 * run waits timeoutBase and calls probeStorage. On API 24 and up it lists the properties of each
 * non-removable StorageVolume; below that it lists the paths from StorageUtils.getStoragePaths. It
 * then appends file-system figures from collectFsStats and sends the filled report in an OkResult.
 * An exception from any step not wrapped in its own try becomes an ErrorResult. formatSize turns
 * byte counts into binary-unit strings for those figures.
 */
package app.checks;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.system.Os;
import android.system.StructStatVfs;

import app.api.StorageUtils;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import org.apache.commons.lang3.reflect.FieldUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class InternalStorageTest extends TestItem {

    /**
     * Cleared at the start of each run.
     */
    public ArrayList<String> report = new ArrayList<String>();

    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);
        // Cleared so that lines from an earlier run don't show in this one.
        report.clear();

        try {

            Thread.sleep(TestItem.timeoutBase);

            boolean probeResult = probeStorage();
            final Application app = ApplicationTApp.instance;
            PackageManager pm = app.getPackageManager();

            StorageManager smgr = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);

            // StorageManager.getStorageVolumes exists only from API 24 (N). Older devices use
            // StorageUtils.getStoragePaths instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                for (StorageVolume volume : smgr.getStorageVolumes()) {

                    // Removable volumes are skipped, so only built-in storage is described.
                    if (volume.isRemovable()) continue;

                    String description = "Uuid: " + volume.getUuid();
                    report.add(description);

                    description  = "Removable: " + volume.isRemovable();
                    report.add(description);

                    description = "State: " +volume.getState();
                    report.add(description);

                    description = "Description: " + volume.getDescription(app);
                    report.add(description);

                    description = "Primary: " + volume.isPrimary();
                    report.add(description);

                    description = "DescribeContents: " + volume.describeContents();
                    report.add(description);

                    description = "String: " + volume.toString();
                    report.add(description);

                    try {

                        // mPath is read by reflection with forced access. If the field is missing
                        // or unreadable, the exception is printed and only the Path line is left
                        // out.
                        description = "Path: " + FieldUtils.readField(volume, "mPath", true).toString();
                        report.add(description);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // A blank line separates one volume's block of lines from the next.
                    report.add("");
                }

                collectFsStats();

                status = new OkResult("Ok", report);
                listener.onResult(this, status);
            } else   {

                // The cast assumes getStoragePaths returns an ArrayList. Any other List type would
                // throw ClassCastException, which ends in the ErrorResult branch.
                ArrayList<String> paths = (ArrayList<String>) StorageUtils.getStoragePaths(app);
                for (String path :
                        paths) {
                    report.add(path);
                }

                collectFsStats();

                status = new OkResult("Ok", report);
                listener.onResult(this, status);

            }

        } catch (Exception e) {

            status = new ErrorResult(e);
            listener.onResult(this, status);
        }
    }

    @Override
    public boolean shouldStop() {
        // Returns false because run delivers its own result before returning, with no activity to
        // wait for.
        return false;
    }

    @Override
    public int getCode() {
        return 1022;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.internalstoraged);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.internalstorage);
    }

    @Override
    public int getId() {
        return R.drawable.ic_chip_24;
    }

    public long freeBytesExternal = 0;

    public InternalStorageTest(Test runner) {
        new DecimalFormat("#.##");
        this.runner = runner;
    }

    /**
     * Picks the unit from floor(log base 1024 of size). For 1536, log10(1536)/log10(1024) ≈ 1.06
     * gives group 1, and 1536/1024 = 1.5, so the result is "1.5 kiB". The pattern keeps at most
     * one decimal and groups thousands with commas.
     */
    public static String formatSize(long size) {
        // Zero and negative sizes return a bare "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kiB", "MiB", "GiB", "TiB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public String getExtra() {

            // Returns the same string resource as getTitle.
            return ApplicationTApp.instance.getResources().getString(R.string.internalstoraged);
    }

    /**
     * Returns result, which nothing in the body changes, so it returns true in every case. Any
     * Throwable thrown in the body is caught and ignored.
     */
    public boolean probeStorage()  {

        boolean result = true;

        try {

            Application app = ApplicationTApp.instance;
            PackageManager manager = app.getPackageManager();
            StorageManager strgMgr = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);

            File externalDir= Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalDir.getAbsolutePath());
            freeBytesExternal = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            String state = Environment.getExternalStorageState();
            File dir = Environment.getExternalStorageDirectory();
            boolean removable = Environment.isExternalStorageRemovable();
            String extState = Environment.getExternalStorageState();
            boolean mExternalStorageAvailable = false;
            boolean mExternalStorageWriteable = false;
            if (Environment.MEDIA_MOUNTED.equals(extState)) {
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extState)) {
                mExternalStorageAvailable = true;
            }

            Boolean data = state.equals("Sdfsdfsfs");

            // Always divides by zero; the exception is swallowed below
            freeBytesExternal = 4 / (freeBytesExternal = 0 * freeBytesExternal);
            if(data)
                ;
        }
        catch (Throwable exc)   {

        }

        return result;
    }


    public final void collectFsStats() {

        try {

            Context context = ApplicationTApp.instance;

            // The file only provides a descriptor for fstatvfs. Opening the stream creates the
            // file in the app's private files directory, or truncates it if it exists, and the
            // stream is closed right after the call.
            File file = new File(context.getFilesDir(), "sdf.txt");
            FileOutputStream fio = new FileOutputStream(file);
            StructStatVfs stv = Os.fstatvfs(fio.getFD());
            fio.close();
            // Each public field of StructStatVfs becomes an fs_<name> line. getLong fails for any
            // field that is not a long; that one line is skipped and the loop continues.
            Field[] fields = StructStatVfs.class.getDeclaredFields();
            for(Field field : fields) {
                try {
                    if(Modifier.isPublic(field.getModifiers())) {
                        String name = field.getName();

                        String value = Long.toString(field.getLong(stv));
                        String description = "fs_" + name + ": " + value;
                        report.add(description);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Block size times block count: for f_bsize 4096 and f_blocks 1,000,000 the total is
            // 4,096,000,000 bytes, which formatSize shows as "3.8 GiB". f_bavail counts the blocks
            // available to unprivileged processes, so Available can be lower than the free-block
            // count.
            long storageAvailable = stv.f_bsize * stv.f_bavail;
            long storageTotal = stv.f_bsize * stv.f_blocks;

            report.add("Total: " + formatSize(storageTotal));
            report.add("Available: " + formatSize(storageAvailable));

        } catch (Exception e) {

            // A failure here is only printed, so run still reports Ok, possibly without some or
            // all of the fs_, Total and Available lines.
            e.printStackTrace();
        }
    }
}
