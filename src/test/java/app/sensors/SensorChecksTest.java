/*
 * Runs sensor and location items under Robolectric, feeds them sensor readings or a location fix,
 * and waits for each item's final status. device declares a feature and can register a sensor with
 * the shadow SensorManager; send delivers one event to the listeners. Screen items are started
 * with runOnly and brought up with RunSupport.screen before any event is sent. Motion and pressure
 * items go through runWithReadings, which waits until the item itself is listening. Without the
 * feature or the sensor, every item must end N/A.
 */
package app.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import app.check.result.ErrorResult;
import app.check.result.NotApplicableResult;
import app.check.result.OkResult;
import app.check.result.SkippedResult;
import app.test.TestItem;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;
import com.ralralin.tap.ui.LightTestActivity;
import com.ralralin.tap.ui.ProximityTestActivity;
import com.ralralin.tap.ui.cl;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorChecksTest {

    /**
     * The SensorManager of the shared application; its shadow holds the added sensors and the
     * registered listeners.
     */
    static SensorManager sensors() {
        return (SensorManager) ApplicationTApp.instance.getSystemService(Context.SENSOR_SERVICE);
    }

    /** The phone has the feature and, when type is not 0, a sensor of that type. */
    static Sensor device(String feature, int type) {
        shadowOf(ApplicationTApp.instance.getPackageManager()).setSystemFeature(feature, true);
        // Type 0 means feature only. It is used for GPS and for declaring a feature with no sensor
        // behind it.
        if (type == 0) {
            return null;
        }
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    static void send(Sensor sensor, float... values) {
        // Only listeners registered when this is called get the event; one sent earlier is lost.
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void proximityPassesNearThenFar() {
        Sensor sensor = device(PackageManager.FEATURE_SENSOR_PROXIMITY, Sensor.TYPE_PROXIMITY);
        TestItem item = RunSupport.runOnly(1114);
        ProximityTestActivity screen = RunSupport.screen(ProximityTestActivity.class);
        // Events are sent only once the screen is up. The reading starts at 5, drops to 0 and
        // rises to 5 again before Ok is awaited.
        send(sensor, 5);
        send(sensor, 0);
        send(sensor, 5);
        RunSupport.awaitStatus(item, OkResult.class);
        RunSupport.await("the screen to close", screen::isFinishing);
    }

    @Test
    public void lightPassesDarkThenBright() {
        Sensor sensor = device(PackageManager.FEATURE_SENSOR_LIGHT, Sensor.TYPE_LIGHT);
        TestItem item = RunSupport.runOnly(1116);
        LightTestActivity screen = RunSupport.screen(LightTestActivity.class);
        // Just two readings, 10 then 11, are sent before Ok is expected.
        send(sensor, 10);
        send(sensor, 11);
        RunSupport.awaitStatus(item, OkResult.class);
        RunSupport.await("the screen to close", screen::isFinishing);
    }

    @Test
    public void gpsReportsTheFix() {
        device(PackageManager.FEATURE_LOCATION_GPS, 0);
        // Granting ACCESS_FINE_LOCATION first lets a permission check made during the run succeed.
        shadowOf(ApplicationTApp.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestItem item = RunSupport.runOnly(1112);
        cl screen = RunSupport.screen(cl.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.125);
        // The fix goes through the LocationManager obtained from the started screen. The expected
        // message is the latitude and longitude joined by one space: "51.5 -0.125".
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        RunSupport.awaitStatus(item, OkResult.class);
        assertEquals(Arrays.asList("51.5 -0.125"), item.status.messages);
        // The screen must already be finishing once the status is Ok, with no further wait.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenChecksWithoutFeatureAreNotApplicable() {
        // No feature is set in this test, so each of the three items must end N/A. The null check
        // afterwards shows that none of them started a screen.
        for (int code : new int[]{1114, 1116, 1112}) {
            TestItem item = RunSupport.runOnly(code);
            RunSupport.awaitStatus(item, NotApplicableResult.class);
        }
        assertNull(shadowOf(ApplicationTApp.instance).getNextStartedActivity());
    }

    @Test
    public void screenChecksSkip() {
        device(PackageManager.FEATURE_SENSOR_PROXIMITY, Sensor.TYPE_PROXIMITY);
        device(PackageManager.FEATURE_SENSOR_LIGHT, Sensor.TYPE_LIGHT);
        device(PackageManager.FEATURE_LOCATION_GPS, 0);
        // screens and codes are paired by index. Each screen's skip_button must end its item as
        // Skipped and finish the screen.
        Class<?>[] screens = {ProximityTestActivity.class, LightTestActivity.class, cl.class};
        int[] codes = {1114, 1116, 1112};
        for (int i = 0; i < codes.length; i++) {
            TestItem item = RunSupport.runOnly(codes[i]);
            @SuppressWarnings("unchecked")
            Activity screen = RunSupport.screen((Class<Activity>) screens[i]);
            screen.findViewById(R.id.skip_button).performClick();
            RunSupport.awaitStatus(item, SkippedResult.class);
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * These three arrays are read together by index. The accelerometer feature appears twice: once
     * with TYPE_GRAVITY and once with TYPE_ACCELEROMETER.
     */
    static final String[] MOTION_FEATURES = {PackageManager.FEATURE_SENSOR_ACCELEROMETER,
            PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_SENSOR_COMPASS,
            PackageManager.FEATURE_SENSOR_ACCELEROMETER};
    static final int[] MOTION_TYPES = {Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER};
    static final int[] MOTION_CODES = {1102, 1106, 1108, 1110};

    static TestItem runWithReadings(int code, Sensor sensor, float[]... readings) {
        TestItem item = RunSupport.runOnly(code);
        // Waits until the item itself is registered for this sensor, because events sent earlier
        // reach nobody. The cast throws ClassCastException if the item is not a
        // SensorEventListener.
        RunSupport.await("the listener", () -> shadowOf(sensors()).hasListener((SensorEventListener) item, sensor));
        for (float[] values : readings) {
            send(sensor, values);
        }
        return item;
    }

    /** Changing readings pass; a later run whose readings don't change fails, whatever the first run saw. */
    @Test
    public void motionSensorsPassOnlyOnChangingReadings() {
        for (int i = 0; i < MOTION_CODES.length; i++) {
            Sensor sensor = device(MOTION_FEATURES[i], MOTION_TYPES[i]);
            // Readings that differ only in the second value, 9.8 then 9.7, are enough change for
            // Ok.
            TestItem item = runWithReadings(MOTION_CODES[i], sensor, new float[]{0, 9.8f, 0}, new float[]{0, 9.7f, 0});
            RunSupport.awaitStatus(item, OkResult.class);
            // The second run's result is read through item, the object returned for the same code
            // by the first run. Two identical readings must give Error even though that run
            // passed.
            runWithReadings(MOTION_CODES[i], sensor, new float[]{1, 2, 3}, new float[]{1, 2, 3});
            RunSupport.awaitStatus(item, ErrorResult.class);
            assertEquals("no data received from sensor", item.status.getText());
        }
    }

    @Test
    public void pressureReportsUpToFivePositiveReadings() {
        Sensor sensor = device(PackageManager.FEATURE_SENSOR_BAROMETER, Sensor.TYPE_PRESSURE);
        // The leading 0 is not positive and must not be listed. Of the six positive readings after
        // it only five are kept, so 1009 is dropped.
        TestItem item = runWithReadings(1104, sensor, new float[]{0}, new float[]{1013.25f}, new float[]{1013f},
                new float[]{1012f}, new float[]{1011f}, new float[]{1010f}, new float[]{1009f});
        RunSupport.awaitStatus(item, OkResult.class);
        // Float text keeps one decimal place for whole values, so 1013f reads "1013.0" while
        // 1013.25f reads "1013.25".
        assertEquals(Arrays.asList("1013.25", "1013.0", "1012.0", "1011.0", "1010.0"), item.status.messages);
        // A run that sees only 0 has no positive reading and must fail with the same text as the
        // motion items.
        runWithReadings(1104, sensor, new float[]{0});
        RunSupport.awaitStatus(item, ErrorResult.class);
        assertEquals("no data received from sensor", item.status.getText());
    }

    @Test
    public void sensorChecksWithoutSensorAreNotApplicable() {
        for (int i = 0; i < MOTION_CODES.length; i++) {
            // The feature is present but no sensor is added, so each item must still end N/A.
            device(MOTION_FEATURES[i], 0);
            RunSupport.awaitStatus(RunSupport.runOnly(MOTION_CODES[i]), NotApplicableResult.class);
        }
        device(PackageManager.FEATURE_SENSOR_BAROMETER, 0);
        RunSupport.awaitStatus(RunSupport.runOnly(1104), NotApplicableResult.class);
    }
}
