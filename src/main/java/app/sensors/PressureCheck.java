/*
 * Checks that the barometer delivers positive pressure readings and returns up to five of them.
 * run resets readings and hasValue, and reports NOT_APPLICABLE when the barometer feature or a
 * default TYPE_PRESSURE sensor is absent. Otherwise it listens for delayMillis while
 * onSensorChanged fills those two fields. Afterwards run builds an OkResult carrying readings when
 * hasValue is set, or an ErrorResult saying no data arrived.
 */
package app.sensors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

public class PressureCheck extends TestItem implements SensorEventListener {

    public SensorManager sensorManager;
    public Sensor pressureSensor;

    public PressureCheck(SensorsCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getId() {
        return R.drawable.ic_pressure_24;
    }


    @Override
    public int getCode() {
        return CODE_1104;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.pressured);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.pressure);
    }

    @Override
    public void run(TestListener listener) {
        status = CheckResult.WAITING;

        // Clearing here keeps readings from an earlier run out of this run's result and verdict.
        readings.clear();
        hasValue = false;
        listener.onProgress(this, status);

        try {
            Thread.sleep(timeoutBase);

            if (!ApplicationTApp.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)) {
                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);
                return;
            }

            sensorManager = (SensorManager) ApplicationTApp.instance.getSystemService(Context.SENSOR_SERVICE);


            pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if (pressureSensor == null) {
                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);
                return;
            }

            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);

            // Only events delivered between register and unregister count; the sleep length
            // decides how many can arrive.
            Thread.sleep(delayMillis);
            sensorManager.unregisterListener(this);

            if (hasValue)
                status = new OkResult("Ok", readings);
            else {
                String errorDesc = ApplicationTApp.instance.getString(R.string.nodatareceivedfromsensor);
                status = new ErrorResult(errorDesc, null);
            }
            listener.onResult(this, status);


        } catch (Exception e) {
            status = new ErrorResult(e);
            listener.onResult(this, status);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d("TestPressureSensor", "event.value = " + event.values[0]);
        try {
            float x = event.values[0];
            // Zero or negative values are ignored entirely. Example: events 1013.2, 0.0 and 1013.4
            // store "1013.2" and "1013.4" and set hasValue, while a sensor sending only 0.0 leads
            // to the error result.
            if (x > 0) {
                Log.d("TestPressureSensor", " x > 0 ");

                // Keep at most five readings for the result
                if (readings.size() < 5)
                    readings.add(x + "");

                // A sixth or later positive value is not stored but still sets hasValue, so the
                // cap limits the list, not the verdict.
                hasValue = true;


            }

        } catch (Exception e) {
            // An exception message is appended outside the five-entry limit and does not set
            // hasValue.
            readings.add(e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Values are turned into text by string concatenation, e.g. 1013.25f becomes "1013.25"; the
     * sensor callback writes the list and run reads it.
     */
    public ArrayList<String> readings = new ArrayList<>();

    public boolean hasValue = false;

}
