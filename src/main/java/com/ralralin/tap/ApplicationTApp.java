/*
 * Starts the app process: keeps the Application in a static field, creates the shared
 * NotificationHelper, and on Android O and later registers the low-importance "notify" channel.
 */
package com.ralralin.tap;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import app.api.NotificationHelper;

public class ApplicationTApp extends Application {

    public static ApplicationTApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NotificationHelper.instance = new NotificationHelper(this);
        // NotificationChannel exists only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notify", getString(R.string.testsinprogress), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
