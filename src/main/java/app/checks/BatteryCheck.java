/*
 * Reads the battery state from the system's battery-changed broadcast and turns it into a pass or
 * fail result with a text report. run registers batteryReceiver and sleeps for timeoutBase
 * milliseconds while the broadcast is delivered. It then judges the health value the receiver
 * stored, and unregisters in finally. The receiver and run share the public fields, which hold the
 * last values received, and the report list built from them.
 */
package app.checks;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

public class BatteryCheck extends TestItem {

    /**
     * Each field starts at -1 (technology at an empty string) and is overwritten by every
     * broadcast. run does not reset them, so a run that gets no broadcast sees the values of an
     * earlier run.
     */
    public int level = -1;
    public int temperature = -1;
    public int voltage = -1;
    public int batteryStatus = -1;
    public String technology = "";
    public int health = -1;
    public int plugged = -1;
    public ArrayList<String> report = new ArrayList<>();

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.batteryd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.battery);
    }

    @Override
    public int getId() {
        return R.drawable.ic_battery_charging_full_24;
    }

    public BatteryCheck(HardwareCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getCode() {
        return 1004;
    }

    /**
     * Each broadcast appends a full set of lines to report, which run clears first, so a second
     * broadcast during a run adds another set.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
            // Missing extras fall back to -1, except level, which falls back to 0, so a broadcast
            // without a level reports 0 rather than the -1 initial value.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // getStringExtra gives null when the extra is absent, and the first report line then
            // prints it as the text null.
            technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            Application app = ApplicationTApp.instance;

            String codeLabel = app.getString(R.string.code);

            String technologyLabel = app.getString(R.string.technology);

            String healthLabel = app.getString(R.string.health);

            String statusLabel = app.getString(R.string.status);

            String pluggedLabel = app.getString(R.string.plugged);

            String levelLabel = app.getString(R.string.level);

            String temperatureLabel = app.getString(R.string.temperature);

            String voltageLabel = app.getString(R.string.voltage);

            // Each broadcast adds ten lines in this order: technology, health code and name,
            // status code and name, plug code and name, then level, temperature and voltage as the
            // raw integers from the intent.
            report.add(technologyLabel + ": " + technology);
            report.add(healthLabel + "(" + codeLabel + "): " + health);
            String healthState = "";
            // Maps the numeric health code to a fixed English word, which is not localised as the
            // labels are. For example BATTERY_HEALTH_OVERHEAT adds the health label followed by ':
            // overheat' after its code line, while any code not listed, such as the -1 default,
            // gives 'undefined'.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    healthState = "unknown";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    healthState = "good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    healthState = "overheat";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    healthState = "dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    healthState = "overVoltage";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    healthState = "unspecified";
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    healthState = "cold";
                    break;
                default:
                    healthState = "undefined";

            }
            report.add(healthLabel + ": " + healthState);


            report.add(statusLabel + "(" + codeLabel + "): " + batteryStatus);
            String statusState = "";
            switch (batteryStatus) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    statusState = "Unknown";
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    statusState = "Charging";
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    statusState = "Discharging";
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    statusState = "Not charging";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    statusState = "Full";
                    break;
                default:
                    statusState = "undefined";

            }
            report.add(statusLabel + ": " + statusState);


            report.add(pluggedLabel + "(" + codeLabel + "): " + plugged);
            String powerState = "";
            // Any plug value other than AC, USB or wireless, including the -1 default, falls to
            // undefined.
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    powerState = "ac";
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    powerState = "usb";
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    powerState = "wireless";
                    break;
                default:
                    powerState = "undefined";

            }
            report.add(pluggedLabel + ": " + powerState);

            report.add(levelLabel + ": " + level + "");
            report.add(temperatureLabel + ": " + temperature + "");
            report.add(voltageLabel + ": " + voltage + "");
        }
    };

    @Override
    public void run(TestListener listener) {
        listener.onProgress(this, status = CheckResult.WAITING);
        // Cleared so that lines from an earlier run don't show in this one.
        report.clear();
        Application app = ApplicationTApp.instance;
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the
            // current battery state without waiting for a change. onReceive runs asynchronously,
            // so health is judged only after the sleep.
            app.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            Thread.sleep(timeoutBase);

            // dead, unspecified failure and unknown health count as a bad state
            if (health != BatteryManager.BATTERY_HEALTH_DEAD && health != BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE && health != BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                // Every other value passes, including overheat, cold and over-voltage. This also
                // covers -1 when no broadcast has ever arrived, in which case the report is empty.
                listener.onResult(this, status = new OkResult("Ok", report));
            } else {
                listener.onResult(this, status = new ErrorResult(app.getString(R.string.badstate), report));
            }

        } catch (Exception e) {
            listener.onResult(this, status = new ErrorResult(e));
        } finally {
            try {
                // This runs even when registerReceiver itself failed. Unregistering a receiver
                // that is not registered throws IllegalArgumentException, which is swallowed so it
                // cannot replace the result already sent.
                app.unregisterReceiver(batteryReceiver);
            } catch (Exception ignored) {

            }
        }
    }
}
