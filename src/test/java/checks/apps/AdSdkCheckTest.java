/*
 * Installs fake packages through the shadow package manager and runs item 1301 to see which
 * packages it counts. install builds a PackageInfo with one activity, an optional service, the
 * given application flags and an optional granted INTERNET request. scan runs the item and waits
 * for Ok. The two tests compare the expected title, messages or text against those packages.
 */
package checks.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import app.check.result.OkResult;
import app.test.TestItem;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.RunSupport;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSdkCheckTest {

    static void install(String name, int flags, boolean internet, String activity, String service) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + name + "/base.apk";
        if (internet) {
            // Permissions and their flags are parallel arrays; index 0 marks INTERNET as granted.
            info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        ActivityInfo a = new ActivityInfo();
        a.name = activity;
        a.packageName = name;
        // The activity and the service share the package's ApplicationInfo, so they carry its
        // flags.
        a.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{a};
        if (service != null) {
            ServiceInfo s = new ServiceInfo();
            s.name = service;
            s.packageName = name;
            s.applicationInfo = info.applicationInfo;
            info.services = new ServiceInfo[]{s};
        }
        shadowOf(ApplicationTApp.instance.getPackageManager()).installPackage(info);
    }

    static TestItem scan() {
        TestItem item = RunSupport.runOnly(1301);
        RunSupport.awaitStatus(item, OkResult.class);
        return item;
    }

    @Test
    public void installedAppsWithAdSdksAreCounted() {
        install("com.example.game", 0, true, "com.example.game.Main", "com.google.android.gms.ads.AdService");
        install("com.example.news", 0, true, "com.example.news.com.mopub.Browser", null);
        install("com.example.plain", 0, true, "com.example.plain.Main", null);
        install("com.example.offline", 0, false, "com.mopub.Browser", null);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, true, "com.mopub.Browser", null);
        install("com.example.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, true, "com.mopub.Browser", null);
        // Only game, with a service under com.google.android.gms.ads, and news, with an activity
        // name containing com.mopub, must count. plain matches neither, offline lacks INTERNET,
        // and the FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP packages are left out despite a matching
        // activity.
        TestItem item = scan();
        assertEquals("detected:2", item.status.getTitle());
        // The messages are sorted in place, so install order does not affect the comparison.
        Collections.sort(item.status.messages);
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), item.status.messages);
    }

    @Test
    public void noAdSdkReportsZero() {
        install("com.example.plain", 0, true, "com.example.plain.Main", null);
        // With no match, the whole text is "detected:0" followed by CR LF.
        assertEquals("detected:0\r\n", scan().status.getText());
    }
}
