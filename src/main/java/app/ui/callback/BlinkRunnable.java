/*
 * Plays three rounds of a 900 ms vibrationTester start and stop followed by a 500 ms pause,
 * checking the activity's stopped flag between steps so a stop request ends the sequence early.
 */
package app.ui.callback;

import com.ralralin.tap.ui.VibrationTestActivity2;

public class BlinkRunnable implements Runnable
{
    public final VibrationTestActivity2 activity;
       
    public BlinkRunnable(final VibrationTestActivity2 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        try {
            // Once stopped is set, at most the burst already under way finishes; only the check
            // before a burst also cancels the vibrator.
            for (int i = 0; i < 3; ++i) {
                if (activity.stopped) {
                    activity.vibrator.cancel();
                    break;
                }
                activity.vibrationTester.start();
                Thread.sleep(900);
                activity.vibrationTester.stop();
                if (activity.stopped) {
                    break;
                }
                Thread.sleep(500);
                if (activity.stopped) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            // interrupted: end the sequence quietly
        }
    }
}
