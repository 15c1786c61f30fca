/*
 * Robolectric tests of the Wi-Fi check (1802) and Bluetooth check (1806). Each test first sets
 * shadow system services: the active network, the Wi-Fi connection info, the Bluetooth system
 * feature and whether the adapter is enabled. It then starts the item through RunSupport.runOnly
 * and asserts the resulting status, the on-screen instruction, and that the screen finishes. Tests
 * that open a screen with a timer cancel it at the end.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import app.check.result.CheckResult;
import app.check.result.NotApplicableResult;
import app.check.result.OkResult;
import app.check.result.SkippedResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;
import com.ralralin.tap.ui.BluetoothScanActivity;
import com.ralralin.tap.ui.wf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkChecksTest {

    static void activeNetwork(int type) {
        // A negative type gives null, meaning no active network; any other value becomes a
        // connected network of that type.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) ApplicationTApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    @Test
    public void wifiReportsTheConnection() {
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setFrequency(2412);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // The connection info is set before the run starts, so the check reads these values.
        shadowOf((WifiManager) ApplicationTApp.instance.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        TestItem item = RunSupport.runOnly(1802);
        wf screen = RunSupport.screen(wf.class);
        RunSupport.awaitStatus(item, OkResult.class);
        // The messages come in order: the SSID in quotes, frequency in MHz, link speed in Mbps,
        // the MAC address, and RSSI in dBm.
        assertEquals(Arrays.asList("\"home\"", "2412 MHz", "72 Mbps", "0a:1b:2c:3d:4e:5f", "-50 dBm"), item.status.messages);
        RunSupport.await("the screen to close", screen::isFinishing);
        // Cancelling the screen's timer stops it firing after the test ends.
        screen.timer.cancel();
    }

    @Test
    public void wifiAsksForWifiWithoutNetworkOrOnMobileDataAndSkips() {
        activeNetwork(-1);
        TestItem item = RunSupport.runOnly(1802);
        wf screen = RunSupport.screen(wf.class);
        TextView instruction = screen.findViewById(R.id.testViewInstruction);
        assertEquals(screen.getString(R.string.pleaseenablewifinetwork), instruction.getText().toString());
        // Clearing the text means the await below passes only once the screen writes it again,
        // after the network has been switched to mobile data.
        instruction.setText("");
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        RunSupport.await("the next poll", () -> instruction.getText().toString().equals(screen.getString(R.string.pleaseenablewifinetwork)));
        // Mobile data alone must keep the item WAITING.
        assertSame(CheckResult.WAITING, item.status);
        screen.findViewById(R.id.skip_button).performClick();
        RunSupport.awaitStatus(item, SkippedResult.class);
        assertTrue(screen.isFinishing());
        screen.timer.cancel();
    }

    static BluetoothScanActivity bluetoothScreen(boolean on) {
        // The feature is reported present in both screen tests; only the adapter's enabled state
        // changes between them.
        shadowOf(ApplicationTApp.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        RunSupport.runOnly(1806);
        return RunSupport.screen(BluetoothScanActivity.class);
    }

    @Test
    public void bluetoothPassesWhenDiscoveryFindsADevice() {
        BluetoothScanActivity screen = bluetoothScreen(true);
        // With the adapter on, discovery must already be running when the screen opens.
        assertTrue(screen.bluetoothAdapter.isDiscovering());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // An ACTION_FOUND broadcast carrying one device must be enough for OkResult.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        TestItem item = TestRunner.instance.findByCode(1806);
        RunSupport.awaitStatus(item, OkResult.class);
        RunSupport.await("the screen to close", screen::isFinishing);
        screen.scanTimer.cancel();
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndSkips() {
        BluetoothScanActivity screen = bluetoothScreen(false);
        assertEquals(screen.getString(R.string.turnonbluetooth),
                ((TextView) screen.findViewById(R.id.test_instruction)).getText().toString());
        screen.findViewById(R.id.skip_button).performClick();
        RunSupport.awaitStatus(TestRunner.instance.findByCode(1806), SkippedResult.class);
        assertTrue(screen.isFinishing());
        screen.scanTimer.cancel();
    }

    @Test
    public void bluetoothWithoutFeatureIsNotApplicable() {
        shadowOf(ApplicationTApp.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        // Without the Bluetooth feature the item ends NotApplicableResult and no screen is
        // started.
        RunSupport.awaitStatus(RunSupport.runOnly(1806), NotApplicableResult.class);
        assertNull(shadowOf(ApplicationTApp.instance).getNextStartedActivity());
    }

}
