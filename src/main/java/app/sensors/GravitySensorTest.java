/*
 * Checks that the default gravity sensor sends readings that change within a fixed window. run
 * reports WAITING, resets lastValues and changed, sleeps timeoutBase, and gates on the
 * accelerometer feature flag before looking up TYPE_GRAVITY. With a sensor present it registers
 * this object, sleeps delayMillis while onSensorChanged compares successive readings, unregisters,
 * and reports OK or an error depending on changed. run turns any exception into an ErrorResult.
 */
package app.sensors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.test.TestItem;
import app.test.TestListener;
import app.check.result.CheckResult;
import app.check.result.ErrorResult;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

public class GravitySensorTest extends TestItem implements SensorEventListener {

    static public final int ICON = R.drawable.ic_align_bottom_24;

    @Override
    public int getId() {
        return ICON;
    }

    @Override
    public int getCode() {
        return CODE_1102;
    }

    public GravitySensorTest(SensorsCategory c) {
        runner = c;
    }


    @Override
    public String getTitle() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.gravitysensord);
        return s;
    }

    @Override
    public String getKey() {
        Resources r =  ApplicationTApp.instance.getResources();
        String s = r.getString(R.string.gravitysensor);
        return s;
    }

    /**
     * Set by run, which uses it both to register this listener and to unregister it.
     */
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Holds the previous three values. It is null until the first event of a run, so that event
     * only seeds it and cannot set changed.
     */
    public float[] lastValues = null;
    public boolean changed = false;


    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // An event with fewer than three values throws here, and the catch below only prints
            // the exception, leaving the state as it was.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (lastValues != null) {
                // Floats are compared exactly, so any difference on any axis counts. Example:
                // (0.0, 9.81, 0.0) twice leaves changed false; a following (0.0, 9.80, 0.0) sets
                // it.
                if (x != lastValues[0] || y != lastValues[1] || z != lastValues[2]) {
                    // changed is never cleared here, so once true it stays true until the next run.
                    changed = true;
                }
            }
            else {
                lastValues = new float[3];
            }
            // The new reading is stored after the comparison, so the next event is compared with
            // this one.
            lastValues[0] = x;
            lastValues[1] = y;
            lastValues[2] = z;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void run(final TestListener listener) {
        // First state: waiting...
        listener.onProgress(this, status = CheckResult.WAITING);
        // Cleared so that readings from an earlier run don't count in this one.
        lastValues = null;
        changed = false;
        try {
            Thread.sleep(timeoutBase);
            PackageManager pm = ApplicationTApp.instance.getPackageManager();
            // The gate here is the accelerometer feature flag; the gravity sensor itself is looked
            // up below.
            if (!pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                listener.onResult(this, status = CheckResult.NOT_APPLICABLE);
            } else {

                Context context = ApplicationTApp.instance;
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                // A null sensor is reported as not applicable, and run returns before registering
                // anything.
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                if (sensor==null) {
                    listener.onResult(this, status = CheckResult.NOT_APPLICABLE);
                    return;
                }
                // Between here and unregisterListener, events update lastValues and changed. At
                // least two differing readings must arrive within delayMillis for a pass.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

                Thread.sleep(delayMillis);
                // The listener is removed before changed is read, so later events can't alter the
                // outcome.
                sensorManager.unregisterListener(this);
                if (changed)
                    listener.onResult(this, status = CheckResult.OK);
                else {
                    // No readings, a single reading, or only identical readings all end here with
                    // the nodatareceivedfromsensor text.
                    String txt = context.getString(R.string.nodatareceivedfromsensor);
                    listener.onResult(this, status = new ErrorResult(txt, null));
                }
            }
        }catch (Exception e) {
            // Catches an interrupted sleep as well as failures from the system services; the
            // exception itself is passed into the ErrorResult.
            listener.onResult(this, status = new ErrorResult(e));
        }
    }
}
