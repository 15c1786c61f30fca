/*
 * Starts the Wi-Fi check by passing wf.class to startActivity in a new task after a timeoutBase
 * wait. No feature check gates it, and run reports nothing beyond WAITING unless an exception
 * occurs. findNetworkInterfaces is a separate static helper: it finds the network interface that
 * matches the current Wi-Fi connection and returns that interface's addresses.
 */
package network;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.wf;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class WifiTest extends TestItem {

    /**
     * Fixed code returned by getCode.
     */
    static public final int CODE = 1802;
    static public final int ICON = R.drawable.ic_wifi_24;

    @Override
    public int getId() {
        return ICON;
    }
    @Override
    public int getCode() {
        return CODE;
    }

    public WifiTest(NetworkCategory c) {
        runner = c;
    }


    @Override
    public String getTitle() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.wifid);
        return s;
    }

    @Override
    public boolean shouldStop() {
        return true;
    }

    @Override
    public String getKey() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.wifi);
        return s;
    }

    @Override
    public void run(final TestListener listener) {
        // First state: waiting...
        listener.onProgress(this, status = CheckResult.WAITING);
        try {
            Thread.sleep(timeoutBase);

            ApplicationTApp.instance.getPackageManager();
            Application app = ApplicationTApp.instance;
            Intent i = new Intent(app, wf.class);
            // NEW_TASK is required because startActivity is called on the Application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(i);
        }catch (Exception e) {
            listener.onResult(this, status = new ErrorResult(e));
        }
    }

    /**
     * Returns the InetAddress enumeration of the first interface matching the Wi-Fi connection, or
     * null when none matches or listing the interfaces throws SocketException.
     */
    public static Enumeration<InetAddress> findNetworkInterfaces(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        int wifiNetworkId = wifiInfo.getNetworkId();
        String mac = wifiInfo.getMacAddress();
        // The MAC string is split on colons, and each part is parsed as a base-16 byte. Example:
        // "a4:5e:60:01:02:03" gives six bytes, with "a4" = 164 stored as -92. Parsing failures
        // here are outside the try, so they reach the caller.
        String[] mac_parsed = mac.split(":");
        byte[] macAddress = new byte[mac_parsed.length];
        for (int x = 0; x < mac_parsed.length; x++) {
            macAddress[x] = (byte) Integer.parseInt
                    (mac_parsed[x], 16);
        }
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                byte[] mac_int = intf.getHardwareAddress();
                // Arrays.equals also returns true when both arrays are null; a match on the parsed
                // MAC bytes returns this interface's addresses.
                if (Arrays.equals(mac_int, macAddress)) {
                    return intf.getInetAddresses();
                }
                // The second test applies to the same interface before moving on. So an earlier
                // interface whose index equals the Wi-Fi network id wins over a later MAC match,
                // but only if it has a hardware address.
                if (mac_int != null && wifiNetworkId == intf.getIndex()) {
                    return intf.getInetAddresses();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached when no interface matched or the listing failed, so callers must handle null.
        return null;
    }

}
