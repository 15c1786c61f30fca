package app.task;

import android.app.ActivityManager;
import android.content.Context;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.ui.ScannerActivity;

import java.util.List;

/**
 * Brings this app's first task to the front, then notifies ScannerActivity.
 */
public class ForegroundTask implements Runnable {

    public void run() {
        try {
            // Waits 133 ms before moving the task.
            Thread.sleep(133L);
            ActivityManager manager = (ActivityManager) ApplicationTApp.instance.getSystemService(Context.ACTIVITY_SERVICE);
            List tasks = manager.getAppTasks();
            // With no app tasks, nothing happens and restartActivity is not called.
            if (tasks.size() > 0) {
                ActivityManager.AppTask task = (ActivityManager.AppTask) tasks.get(0);
                task.moveToFront();
                ScannerActivity.restartActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ForegroundTask(ApplicationTApp app) {
    }
}
