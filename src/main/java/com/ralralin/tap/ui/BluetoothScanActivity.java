/*
 * Runs a Bluetooth discovery check. It starts discovery, and a Timer polls the adapter once a
 * second. It records OK for CODE_1806 as soon as a FOUND broadcast carries a device, or SKIPPED if
 * the skip button is pressed. ScanRefreshTask moves each tick onto the UI thread to call
 * refreshScan, which shows an instruction that matches the adapter state and restarts discovery
 * from time to time. The receiver is registered only between onResume and onPause, and
 * TestRunner.currentActivity points at this screen from onCreate until onDestroy.
 */
package com.ralralin.tap.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;
import app.api.ThreadPools;

import com.ralralin.tap.R;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothScanActivity extends AppCompatActivity {
    public Timer scanTimer;
    public BroadcastReceiver discoveryReceiver;
    public BluetoothAdapter bluetoothAdapter;
    public ImageView statusImage;
    public TextView instructionText;

    /**
     * Counts only the refreshScan calls made while the adapter was enabled, and drives the
     * periodic restart in refreshScan.
     */
    public long scanTicks = 0;
    /**
     * Set once startDiscovery has been called. It is cleared whenever the adapter is seen
     * disabled, so discovery starts again after Bluetooth is turned back on.
     */
    public boolean discoveryStarted = false;
    /**
     * Timer callbacks run on the Timer's own thread, so the work is posted to the UI thread, where
     * refreshScan updates views.
     */
    public class ScanRefreshTask extends TimerTask {
        public ScanRefreshTask() {
        }

        @Override
        public void run() {
            final Runnable r = new Runnable() {
                public void run() {
                    refreshScan();
                }
            };
            BluetoothScanActivity.this.runOnUiThread(r);
        }
    }

    public BluetoothScanActivity() {
    }

    /**
     * Records SKIPPED for CODE_1806 through the shared TestRunner.
     */
    public static void reportSkipped(BluetoothScanActivity activity) {
        TestRunner.instance.setResult(TestItem.CODE_1806, CheckResult.SKIPPED);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bt);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        this.statusImage = (ImageView) findViewById(R.id.imageView);
        ((Button) this.findViewById(R.id.skip_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BluetoothScanActivity.reportSkipped(BluetoothScanActivity.this);
                BluetoothScanActivity.this.finish();
            }
        });
        this.instructionText = ((TextView) this.findViewById(R.id.test_instruction));
        // Returns early for other actions and for FOUND intents without a device extra. Any usable
        // device passes the check.
        this.discoveryReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                if (!"android.bluetooth.device.action.FOUND".equals(intent.getAction())) {
                    return;
                }
                final BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (bluetoothDevice == null) {
                    return;
                }
                tb.showPassIcon(statusImage);
                TestRunner.instance.setResult(TestItem.CODE_1806, CheckResult.OK);
                // Waits SHOW_RESULT_DELAY on a pool thread, keeping the UI thread free while the
                // pass state is shown, then finishes the activity back on the UI thread.
                final Runnable r = new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(TestItem.SHOW_RESULT_DELAY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final Runnable uiRunnable = new Runnable() {
                            public void run() {
                                BluetoothScanActivity.this.finish();
                            }
                        };
                        BluetoothScanActivity.this.runOnUiThread(uiRunnable);
                    }
                };
                ThreadPools.executor.execute(r);
            }
        };
        // Must be set before the refreshScan call just below, which reads it.
        this.bluetoothAdapter = ((BluetoothManager) this.getApplicationContext().getSystemService("bluetooth")).getAdapter();
        // Runs one refresh at once; the timer's first tick comes 1000 ms later and then repeats
        // every 1000 ms.
        this.refreshScan();
        (this.scanTimer = new Timer()).schedule(new ScanRefreshTask(), 1000L, 1000L);
        TestRunner.currentActivity = this;
    }

    public void onDestroy() {
        TestRunner.currentActivity = null;
        // Stops further ticks and ends any discovery still running on the adapter.
        this.scanTimer.cancel();
        this.bluetoothAdapter.cancelDiscovery();
        super.onDestroy();
    }

    public void onPause() {
        // Paired with the registration in onResume, so found devices are only handled while the
        // activity is in the foreground.
        this.unregisterReceiver(this.discoveryReceiver);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        this.registerReceiver(this.discoveryReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
    }

    /**
     * Called on the UI thread from onCreate and on every timer tick. While the adapter is enabled,
     * the first counted call starts discovery and every 15th counted call cancels and restarts it.
     * For example, the call in onCreate makes scanTicks 1, so the 14th tick, about 14 s in, makes
     * it 15 and triggers the first restart; later restarts come at 30, 45 and so on.
     */
    public void refreshScan() {
        if (!this.bluetoothAdapter.isEnabled()) {
            this.discoveryStarted = false;
            this.instructionText.setText(R.string.turnonbluetooth);
        } else {
            this.instructionText.setText(R.string.putavailablebluetoothdevices);
            ++this.scanTicks;
            if (!this.discoveryStarted) {
                this.bluetoothAdapter.startDiscovery();
                this.discoveryStarted = true;
            }
            if (this.scanTicks % 15 == 0L) {
                this.bluetoothAdapter.cancelDiscovery();
                try {
                    // Waits 533 ms between the cancel and the restart; the sleep runs on the UI
                    // thread.
                    Thread.sleep(533L);
                } catch (Exception ex) {
                }
                this.bluetoothAdapter.startDiscovery();
            }
        }
    }
}
