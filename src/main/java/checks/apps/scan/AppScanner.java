/*
 * Finds user-installed apps with internet permission whose activities, services or receivers have
 * class names containing a known ad-SDK pattern. call lists the installed packages and looks up
 * each one's components. It drops system apps, updated system apps and apps without INTERNET, then
 * passes each remaining component array to matchComponents, which fills recordsByPackage. It
 * returns that same map, keyed by package name and holding only apps with at least one match.
 */
package checks.apps.scan;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AppScanner implements Callable<Object> {

    /**
     * Static and shared by all scanners; the order only sets the order of checks, since matches go
     * into a set.
     */
    public static List<AdSdk> knownSdks = new ArrayList<>();

    static {
        knownSdks.add(AdSdk.TAd);
        knownSdks.add(AdSdk.Adam);
        knownSdks.add(AdSdk.AdMob);
        knownSdks.add(AdSdk.AdMobService);
        knownSdks.add(AdSdk.Dawin);
        knownSdks.add(AdSdk.InMobi);
        knownSdks.add(AdSdk.Adlib);
        knownSdks.add(AdSdk.AppLift);
        knownSdks.add(AdSdk.TapJoy);
        knownSdks.add(AdSdk.MillennialMedia);
        knownSdks.add(AdSdk.AppFlood);
        knownSdks.add(AdSdk.MoPub);
        knownSdks.add(AdSdk.ShallWeAd);
        knownSdks.add(AdSdk.Mojise);
        knownSdks.add(AdSdk.AirPush);
        knownSdks.add(AdSdk.LeadBolt);
        knownSdks.add(AdSdk.Moolah);
        knownSdks.add(AdSdk.SendDroid);
        knownSdks.add(AdSdk.AppLovin);
        knownSdks.add(AdSdk.Appboy);
        knownSdks.add(AdSdk.Amazon);
    }

    public PackageManager packageManager;

    public final void matchComponents(PackageInfo packageInfo, PackageItemInfo[] packageItemInfoList) {
        for (PackageItemInfo packageItemInfo : packageItemInfoList) {
            for (int j = 0; j < knownSdks.size(); j++) {
                AdSdk adSdk = knownSdks.get(j);
                // A plain substring test on the component's class name, so a pattern matches
                // anywhere in the name, not only as a package prefix.
                int index = packageItemInfo.name.indexOf(adSdk.pattern);
                if (index >= 0) {
                    // A record is created only on the first match, so packages with no match never
                    // enter the map. Repeats of one SDK collapse in the sdks set, so two
                    // activities from the same SDK give one record with one entry.
                    AppRecord record = recordsByPackage.get(packageInfo.packageName);
                    if (record == null) {
                        record = new AppRecord(packageInfo);
                        recordsByPackage.put(packageInfo.packageName, record);
                    }
                    record.sdks.add(adSdk);
                }
            }
        }
    }

    /**
     * Never cleared, so calling call() twice on one scanner adds to the same map. The returned map
     * is this field itself.
     */
    public Map<String, AppRecord> recordsByPackage = new HashMap<>();

    @Override
    public Object call() {
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        int N = packages.size();
        for (int i = 0; i < N; i++) {
            PackageInfo packageInfo = packages.get(i);
            try {
                // The first listing was fetched with no flags, so components are fetched again per
                // package. This lookup throws if the package was removed in between, and the catch
                // below then skips it.
                PackageInfo packageComponentsInfo = packageManager.getPackageInfo(packageInfo.packageName,
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);

                if (((packageComponentsInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        && ((packageComponentsInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                        && ((packageManager.checkPermission(android.Manifest.permission.INTERNET,
                        packageComponentsInfo.packageName) == PackageManager.PERMISSION_GRANTED))
                ) {
                    ActivityInfo[] activities = packageComponentsInfo.activities;
                    ServiceInfo[] services = packageComponentsInfo.services;
                    ActivityInfo[] receivers = packageComponentsInfo.receivers;

                    // Each component array is null when the package declares none of that kind.
                    if (activities != null && activities.length > 0) {
                        matchComponents(packageComponentsInfo, activities);
                    }

                    if (services != null && services.length > 0) {
                        matchComponents(packageComponentsInfo, services);
                    }

                    if (receivers != null && receivers.length > 0) {
                        matchComponents(packageComponentsInfo, receivers);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return recordsByPackage;
    }

    public AppScanner(Context context) {
        this.packageManager = context.getPackageManager();
    }
}
