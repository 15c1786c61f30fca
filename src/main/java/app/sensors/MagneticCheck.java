/*
 * Checks that the magnetic field sensor delivers changing readings. run reports NOT_APPLICABLE
 * when the compass feature or a default TYPE_MAGNETIC_FIELD sensor is missing. Otherwise it
 * registers this object as a listener for delayMillis and then unregisters it. onSensorChanged
 * compares each event with the previous one in lastValues and sets changed when any axis differs,
 * and run reads changed to choose OK or an ErrorResult. Both fields are reset at the start of run,
 * so runs must not overlap.
 */
package app.sensors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

public class MagneticCheck extends TestItem implements SensorEventListener {

    public SensorManager sensorManager;
    public Sensor magneticSensor;

    public MagneticCheck(SensorsCategory runner) {
        this.runner = runner;
    }

    @Override
    public int getId() {
        return R.drawable.ic_compass_24;
    }


    @Override
    public int getCode() {
        return CODE_1108;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.magneticd);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.magnetic);
    }

    @Override
    public void run(TestListener listener) {
        status = CheckResult.WAITING;
        listener.onProgress(this, status);
        // Cleared so that readings from an earlier run don't count in this one.
        lastValues = null;
        changed = false;

        try {
            // Waits the inherited timeoutBase before any check; an interrupt ends in the catch
            // below and is reported as an ErrorResult.
            Thread.sleep(timeoutBase);

            if (!ApplicationTApp.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);
                return;
            }

            sensorManager = (SensorManager) ApplicationTApp.instance.getSystemService(Context.SENSOR_SERVICE);


            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (magneticSensor == null) {
                status = CheckResult.NOT_APPLICABLE;
                listener.onResult(this, status);
                return;
            }

            // Events arrive through onSensorChanged while this thread sleeps; unregistering right
            // after the sleep closes the sampling window, so later events can't alter changed.
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);

            Thread.sleep(delayMillis);
            sensorManager.unregisterListener(this);

            // The check passes only if the readings changed while listening
            if (changed)
                status = CheckResult.OK;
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
        try {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // The first event only fills lastValues, so a pass needs a second event that differs.
            // Example: (10, 20, 30) then (10, 20, 31) sets changed on the second event, while one
            // event alone or repeated identical values fail.
            if (lastValues != null) {
                if (x != lastValues[0] || y != lastValues[1] || z != lastValues[2])
                    changed = true;
            } else {
                lastValues = new float[3];
            }
            lastValues[0] = x;
            lastValues[1] = y;
            lastValues[2] = z;

        } catch (Exception e) {
            // An event with fewer than three values throws at the array reads and is only logged;
            // it neither sets changed nor ends the run.
            e.printStackTrace();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Holds x, y and z of the latest event, or null until the first event of the current run.
     */
    public float[] lastValues = null;
    public boolean changed = false;
}
