/*
 * Runs single check items under Robolectric and checks the status each one ends with, after
 * shaping the emulated device first. The device is shaped through system features, a sticky
 * battery broadcast, a synthetic microphone signal, extra storage volumes and file-system figures
 * from the DiskFigures shadow. Each test sets the device state, then calls run, which starts only
 * the item with the given code and waits until its status has the expected class. Several helpers
 * are public and static so other test classes can reuse them, as CameraAndChoiceScreensTest does
 * with feature.
 */
package app.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.system.StructStatVfs;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.NotApplicableResult;
import app.check.result.OkResult;
import app.test.TestItem;

import com.ralralin.tap.RunSupport;

import java.io.File;
import java.io.FileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLinux;

/** The hardware items that report by themselves, and those that find their hardware missing. */
@RunWith(RobolectricTestRunner.class)
public class HardwareChecksTest {

    /**
     * The Robolectric application whose package manager, storage manager, sticky broadcasts and
     * started activities every helper here works on.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets or clears the feature on the shadow package manager, so the item sees it that way for
     * the rest of the test.
     */
    public static void feature(String name, boolean present) {
        shadowOf(app().getPackageManager()).setSystemFeature(name, present);
    }

    /** The microphone hears a tone of the given frequency (0: silence). */
    public static void hear(double hz) {
        // Every read fills the requested span with a sine of amplitude 8000 sampled 8000 times a
        // second. n counts samples across reads, so the wave stays continuous from one buffer to
        // the next.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // For 1666 Hz and n = 1 the angle is 2π·1666/8000 ≈ 1.308 rad, giving about
                    // 8000·0.966 ≈ 7726. For 0 Hz every sample is 0.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * n / 8000));
                }
                // The whole request is always reported as read, so the reader never gets a short
                // read.
                return size;
            }
        });
    }

    public static void addVolume(String path, boolean removable) {
        // The flags follow removable: the non-removable volume is the one later expected to read
        // as primary. Only a removable volume gets a file-system UUID string.
        StorageVolume volume = new StorageVolume(path, new File(path), new File(path), "disk", !removable,
                removable, !removable, false, false, 0, Process.myUserHandle(), null,
                removable ? "1234-ABCD" : null, Environment.MEDIA_MOUNTED);
        // Registers the volume with the shadow StorageManager, so the item's volume listing
        // includes it.
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(volume);
    }

    /**
     * Fails on timeout or a different status class. It returns the final status so callers can
     * check titles and messages.
     */
    static CheckResult run(int code, Class<? extends CheckResult> expected) {
        TestItem item = RunSupport.runOnly(code);
        RunSupport.awaitStatus(item, expected);
        return item.status;
    }

    /**
     * Each expected line must equal a whole message entry, not a substring of one. The failure
     * text lists all messages.
     */
    static void assertLines(CheckResult result, String... lines) {
        for (String line : lines) {
            assertTrue(line + " in " + result.messages, result.messages.contains(line));
        }
    }

    @Test
    public void infraredFollowsTheFeature() {
        feature(PackageManager.FEATURE_CONSUMER_IR, true);
        // Only the feature is set here; its presence alone must be enough for Ok.
        run(1006, OkResult.class);
    }

    @Test
    public void batteryHealth() {
        int[] bad = {BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE,
                BatteryManager.BATTERY_HEALTH_UNKNOWN};
        String[] names = {"dead", "unspecified", "unknown"};
        // The expected lines mirror the extras battery sends, such as level 80, voltage 4150 and
        // temperature 287.
        battery(BatteryManager.BATTERY_HEALTH_GOOD);
        assertLines(run(1004, OkResult.class), "health: good", "technology: Li-ion", "level: 80",
                "plugged: usb", "status: Charging", "voltage: 4150", "temperature: 287");
        // Each bad health code must give an Error titled "bad state" that names that health.
        // "health: good" must be absent, so lines from an earlier run must not carry over into a
        // later one.
        for (int i = 0; i < bad.length; i++) {
            battery(bad[i]);
            CheckResult result = run(1004, ErrorResult.class);
            assertEquals("bad state", result.getTitle());
            assertLines(result, "health: " + names[i]);
            assertFalse("an earlier run's lines in " + result.messages, result.messages.contains("health: good"));
        }
    }

    static void battery(int health) {
        // The shadow context keeps the last sticky intent for each action and hands it to any
        // later receiver registration. Each call replaces it, which is how a loop pass changes
        // only the health.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287).putExtra(BatteryManager.EXTRA_VOLTAGE, 4150)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
    }

    @Test
    public void speakerToneIsHeardBack() {
        feature(PackageManager.FEATURE_MICROPHONE, true);
        // The microphone feature and the normal ringer mode are the device state under which a
        // tone is expected to be played and heard.
        app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        hear(1666);
        CheckResult result = run(1008, OkResult.class);
        assertEquals("played: 1666.0Hz", result.messages.get(0));
        // The detected value only has to fall between 1600 and 1699 Hz, because the item reports
        // what it finds in the samples supplied by hear, not the played value.
        assertTrue(result.messages.get(1), result.messages.get(1).matches("detected: 16\\d\\dHz"));
        hear(0);
        // With silence the run must end in Error, and the status must equal the CheckResult.ERROR
        // constant, not merely share its class.
        assertEquals(CheckResult.ERROR, run(1008, ErrorResult.class));
    }

    /** The phone's file system figures, taken from the host's disk (Robolectric has no fstatvfs). */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class DiskFigures extends ShadowLinux {
        @Implementation
        protected static StructStatVfs fstatvfs(FileDescriptor fd) {
            // The figures come from the host disk under the app's files directory, whatever
            // descriptor is passed in.
            File dir = app().getFilesDir();
            // Block size 4096 and name length 255 reappear as fs_f_bsize and fs_f_namemax. Counts
            // are bytes divided by 4096, so a 10000-byte total becomes 2 blocks and reads back as
            // 8192 bytes.
            return new StructStatVfs(4096, 4096, dir.getTotalSpace() / 4096, dir.getFreeSpace() / 4096,
                    dir.getUsableSpace() / 4096, 0, 0, 0, 0, 0, 255);
        }
    }

    @Test
    @Config(shadows = DiskFigures.class)
    public void internalStorageReportsVolumesAndFigures() {
        addVolume("/storage/emulated/0", false);
        addVolume("/storage/1234-ABCD", true);
        CheckResult result = run(1022, OkResult.class);
        assertLines(result, "Removable: false", "Primary: true", "Path: /storage/emulated/0");
        // Only the non-removable volume may be reported; no message may say "Removable: true".
        assertFalse(result.messages.toString(), result.messages.contains("Removable: true"));
        // Repeats the truncation in DiskFigures: dividing by 4096 and multiplying back drops any
        // partial block.
        long total = app().getFilesDir().getTotalSpace() / 4096 * 4096;
        assertLines(result, "fs_f_bsize: 4096", "fs_f_namemax: 255", "Total: " + InternalStorageTest.formatSize(total));
        assertTrue(result.getText(), result.getText().contains("Available: "));
    }

    /** Without their hardware these report N/A and start no screen. */
    @Test
    public void missingHardwareIsNotApplicable() {
        String[] features = {PackageManager.FEATURE_CONSUMER_IR, PackageManager.FEATURE_MICROPHONE,
                PackageManager.FEATURE_AUDIO_OUTPUT, PackageManager.FEATURE_CAMERA_FLASH,
                PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT};
        // features and codes are paired by index.
        int[] codes = {1006, 1008, 1010, 1012, 1032, 1034};
        for (int i = 0; i < codes.length; i++) {
            // Each pass clears one feature, then runs its paired item, which must end N/A.
            feature(features[i], false);
            run(codes[i], NotApplicableResult.class);
        }
        // The check comes after all six runs, so none of the items may have recorded an activity
        // start at any point.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
