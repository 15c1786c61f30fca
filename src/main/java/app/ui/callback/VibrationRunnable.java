/*
 * Drives three 900 ms vibrations of the activity's vibrator, each followed by waits totalling 1400
 * ms, and cancels the vibrator when a check finds the stopped flag set.
 */
package app.ui.callback;

import com.ralralin.tap.ui.VibrationTestActivity2;

public class VibrationRunnable implements Runnable {
    public final VibrationTestActivity2 activity;
    
    public VibrationRunnable(final VibrationTestActivity2 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        try {
            for (int i = 0; i < 3; ++i) {
                // vibrate returns at once, so the 900 ms sleep covers the buzz and the 500 ms
                // sleep is the gap; a stop set during either sleep is only seen after both.
                activity.vibrator.vibrate(900L);
                if (activity.stopped) {
                    activity.vibrator.cancel();
                    return;
                }
                Thread.sleep(900L);
                Thread.sleep(500L);
                if (activity.stopped) {
                    activity.vibrator.cancel();
                    return;
                }
            }
        }
        catch (Exception ex) {
            // interrupted: end the sequence quietly
        }
    }
}
