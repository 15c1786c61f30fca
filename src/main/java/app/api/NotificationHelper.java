/*
 * Posts and cancels one ongoing notification under the fixed id 12301, so each showNotification
 * replaces the previous one and cancelNotification removes it. Its tap action and its two buttons
 * each send a broadcast, limited to this package, to BroadcastReceiver2 with a distinct action
 * string. After build the notification is made non-clearable and ongoing, and its sound and
 * vibration are stripped.
 */
package app.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralralin.tap.R;
import com.ralralin.tap.utils.BroadcastReceiver2;

public class NotificationHelper {
    public Context context;
    public static NotificationHelper instance;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(12301);
    }

    public void showNotification(String title) {

        Intent intent = new Intent(context, BroadcastReceiver2.class);
        intent.setAction("epriojver09gtu304utjv34t7vj3b");
        String contentText = context.getString(R.string.testsinprogress);

        // Generate unique ID for the pending intent
        int id = (int) System.currentTimeMillis();
        intent.setPackage(context.getApplicationContext().getPackageName());

        // The millisecond time narrowed to int keeps only its low 32 bits and serves as the
        // request code. FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent
        // rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8 and later the notification is posted to the "notify" channel; older
        // versions take no channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "notify" : null));
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.drawable.ic_chip_24);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setVibrate(new long[]{0L});
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setVibrate(new long[]{0L});
        // Only this last assignment to defaults survives. Sound and vibrate are cleared again
        // after build, which leaves only the lights default. DEFAULT_LIGHTS also sets
        // FLAG_SHOW_LIGHTS.
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.drawable.ic_chip_24);

        // Both action intents may get the same request code when built in the same millisecond,
        // but their differing actions still keep them separate PendingIntents.
        PendingIntent actionSkipTestIntent = buildActionIntent("pegvue0tgu34890bt3094tb309");
        PendingIntent actionExitTestIntent = buildActionIntent("aehdojgmv09q4u50y9quyb04uybn04");

        String actionTitle = context.getString(R.string.skip);
        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_vector_icon_continue, actionTitle, actionSkipTestIntent);
        builder.addAction(action);

        actionTitle = context.getString(R.string.exit);
        action = new NotificationCompat.Action(R.drawable.ic_vector_icon_exit, actionTitle, actionExitTestIntent);
        builder.addAction(action);

        Notification n = builder.build();

        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the entry from being dismissed until
        // cancelNotification runs.
        n.flags |= Notification.FLAG_NO_CLEAR;
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        // Clearing these fields and the default bits after build makes the notification silent and
        // without vibration, whatever the builder set earlier.
        n.sound = null;
        n.vibrate = null;

        n.defaults &= ~Notification.DEFAULT_SOUND;
        n.defaults &= ~Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(12301, n);
    }

    public final PendingIntent buildActionIntent(String action) {
        Intent intent = new Intent(context, BroadcastReceiver2.class);
        intent.setAction(action);
        intent.setPackage(context.getApplicationContext().getPackageName());
        // Generate unique ID for the pending intent
        int id = (int) System.currentTimeMillis();
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
