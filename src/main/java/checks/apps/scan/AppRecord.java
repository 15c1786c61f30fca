/*
 * Holds one scanned app's package info, the set of ad SDKs matched in it, and the time its APK
 * file was last modified. Equality and hashing use only the package info and the SDK set.
 */
package checks.apps.scan;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class AppRecord implements Serializable {

    public PackageInfo packageInfo;
    public Set<AdSdk> sdks;
    public Date installDate;
    public PackageManager packageManager;

    public AppRecord(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        sdks = new HashSet<>();
        Date date = null;
        // installDate stays null when the source APK path does not exist. packageManager is never
        // set here and stays null until assigned.
        File file = new File(packageInfo.applicationInfo.sourceDir);
        if (file.exists())
            try {
                date = new Date(file.lastModified());
            } catch (Exception ignored) {
            }
        this.installDate = date;
    }

    @Override
    public Object clone() {
        AppRecord result = new AppRecord(packageInfo);
        // Overwrites the date the constructor just read from the file, and needs installDate to be
        // non-null. The SDK set is copied, while packageInfo and the set's elements are shared.
        result.installDate = new Date(installDate.getTime());
        result.packageManager = this.packageManager;
        result.sdks = new HashSet<>(sdks);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AppRecord.class != o.getClass()) return false;
        AppRecord appRecord = (AppRecord) o;
        return Objects.equals(sdks, appRecord.sdks) && Objects.equals(packageInfo, appRecord.packageInfo);
    }

    @Override
    public int hashCode() {
        // sdks is mutable and part of the hash, so adding to it changes the hash of a record
        // already stored as a key or set element.
        return Objects.hash(sdks, packageInfo);
    }

}
