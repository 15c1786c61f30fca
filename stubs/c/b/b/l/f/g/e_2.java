// Stand-in for the unserved root detection library; hands on to RootBeer and checks for su itself.
package c.b.b.l.f.g;

import android.content.Context;

import com.scottyab.rootbeer.RootBeer;

import java.io.File;

/**
 * Stands in for the root detection of an unserved library: RootBeer's checks of build keys and
 * root apps, and an su binary in Android's places. RootBeer's PATH and shell checks are left out:
 * on a JVM host they find the host's own su.
 */
public class e_2 {

    public static boolean l(Context context) {
        RootBeer rootBeer = new RootBeer(context);
        if (rootBeer.detectTestKeys() || rootBeer.detectRootManagementApps() || rootBeer.detectPotentiallyDangerousApps()) {
            return true;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/system/sd/xbin/", "/sbin/", "/su/bin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
