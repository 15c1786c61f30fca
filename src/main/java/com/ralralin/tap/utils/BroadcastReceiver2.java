/*
 * Broadcast receiver that acts on four fixed action strings, using a static reference to the app's
 * current activity. One brings that activity's class back to the top of its task. One moves the
 * app's first task to the front. One finishes the running test's screen and reports the test as
 * SKIPPED. One cancels the notification, finishes all activities and ends the process. Any other
 * action is ignored.
 */
package com.ralralin.tap.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.api.NotificationHelper;
import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.CheckResult;

import com.ralralin.tap.ApplicationTApp;

import java.util.HashMap;
import java.util.List;

public class BroadcastReceiver2 extends BroadcastReceiver {

    static {
        new HashMap<>();
    }

    /**
     * Not assigned in this class. When it is null, each branch except the last does nothing.
     */
    public static Activity currentActivity = null;

    @Override
    public void onReceive(Context context, final Intent intent) {

        final String action = intent.getAction();
        if (action.equals("epriojver09gtu304utjv34t7vj3b")) {
            if (currentActivity != null) {
                Class activityClass = currentActivity.getClass();
                Intent newIntent = new Intent(ApplicationTApp.instance, activityClass);
                // CLEAR_TOP finishes any activities above an existing instance of that class in
                // its task, instead of stacking another copy on top.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentActivity.startActivity(newIntent);
            }

        } else if (action.equals("dgkiedjgomerijgfhoevtjoeee")) {
            if (currentActivity == null) return;
            try {
                ActivityManager activityManager = (ActivityManager) ApplicationTApp.instance.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                // Only the first of the app's tasks is moved; with no tasks, nothing happens.
                if (appTasks.size()>0) appTasks.get(0).moveToFront();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (action.equals("pegvue0tgu34890bt3094tb309")) {
            if (currentActivity == null) return;
            try {
                TestItem currentItem = TestRunner.instance.currentItem;
                if (currentItem != null) {
                    if (TestRunner.currentActivity != null) {
                        try {
                            TestRunner.currentActivity.finish();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // The status is set before the listener is called, so the listener sees the
                    // item already marked SKIPPED.
                    currentItem.status = CheckResult.SKIPPED;
                    TestRunner.instance.internalListener.onResult(currentItem, CheckResult.SKIPPED);
                }

                // Runs even when no test item is current.
                NotificationHelper.instance.cancelNotification();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (action.equals("aehdojgmv09q4u50y9quyb04uybn04")) {
            NotificationHelper.instance.cancelNotification();

            if (currentActivity != null) {
                try {
                    currentActivity.finishAffinity();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Ends the process with status 0 right after the notification is cancelled, whether or
            // not an activity was finished.
            System.exit(0);
        }
    }
}
