package app.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import b.i.d.e_2;
import b.i.d.f_2;
import b.i.d.g;

import com.ralralin.tap.R;
import com.ralralin.tap.utils.BroadcastReceiver2;

/**
 * Posts and cancels the ongoing "tests in progress" notification. Its Skip and Exit actions
 * broadcast to BroadcastReceiver2.
 */
public class NotificationHelper {
    public Context context;
    public static NotificationHelper instance;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same fixed ID as showNotification, so only that notification is removed.
        notificationManager.cancel(12301);
    }

    public void showNotification(String text) {

        Intent intent = new Intent(context, BroadcastReceiver2.class);
        intent.setAction("epriojver09gtu304utjv34t7vj3b");
        String title = context.getString(R.string.testsinprogress);

        // Generate unique ID for the pending intent
        int id = (int) System.currentTimeMillis();
        // Limits delivery of the broadcast to this app's package.
        intent.setPackage(context.getApplicationContext().getPackageName());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The "notify" channel ID is passed only on API 26 and above.
        f_2 builder = new f_2(context, (Build.VERSION.SDK_INT >= 26 ? "notify" : null));
        builder.d = f_2.a(text);
        builder.e = f_2.a(title);
        Notification base = builder.r;
        base.icon = R.drawable.ic_chip_24;
        base.defaults = Notification.DEFAULT_SOUND;
        base.vibrate = new long[]{0L};
        builder.f = pendingIntent;
        base.defaults = Notification.DEFAULT_SOUND;
        base.vibrate = new long[]{0L};
        // Only this last assignment to defaults survives. Sound and vibrate are cleared again
        // after build, which leaves only the lights default.
        base.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        base.flags |= Notification.FLAG_SHOW_LIGHTS;
        base.icon = R.drawable.ic_chip_24;

        PendingIntent actionSkipTestIntent = buildActionIntent("pegvue0tgu34890bt3094tb309");
        PendingIntent actionExitTestIntent = buildActionIntent("aehdojgmv09q4u50y9quyb04uybn04");

        String actionTitle = context.getString(R.string.skip);
        e_2 action = new e_2(R.drawable.ic_vector_icon_continue, actionTitle, actionSkipTestIntent);
        builder.b.add(action);

        actionTitle = context.getString(R.string.exit);
        action = new e_2(R.drawable.ic_vector_icon_exit, actionTitle, actionExitTestIntent);
        builder.b.add(action);

        g compatBuilder = new g(builder);
        int sdk = Build.VERSION.SDK_INT;
        Notification n;
        if (sdk >= 26) {
            n = compatBuilder.a.build();
        } else if (sdk >= 24) {
            n = compatBuilder.a.build();
            if (compatBuilder.g != 0) {
                if (n.getGroup() != null && (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && compatBuilder.g == 2) {
                    compatBuilder.a(n);
                }
                if (n.getGroup() != null && (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && compatBuilder.g == 1) {
                    compatBuilder.a(n);
                }
            }
        } else {
            // Older API levels need the extras and custom views applied by hand
            compatBuilder.a.setExtras(compatBuilder.f);
            n = compatBuilder.a.build();
            RemoteViews contentView = compatBuilder.c;
            if (contentView != null) {
                n.contentView = contentView;
            }
            RemoteViews bigContentView = compatBuilder.d;
            if (bigContentView != null) {
                n.bigContentView = bigContentView;
            }
            RemoteViews headsUpContentView = compatBuilder.h_2;
            if (headsUpContentView != null) {
                n.headsUpContentView = headsUpContentView;
            }
            if (compatBuilder.g != 0) {
                if (n.getGroup() != null && (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && compatBuilder.g == 2) {
                    compatBuilder.a(n);
                }
                if (n.getGroup() != null && (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && compatBuilder.g == 1) {
                    compatBuilder.a(n);
                }
            }
        }
        // A custom view, when one is set, replaces whatever content view was chosen above.
        RemoteViews customView = compatBuilder.b_4.m;
        if (customView != null) {
            n.contentView = customView;
        }

        // The notification cannot be swiped or cleared by the user. Only cancelNotification
        // removes it.
        n.flags |= Notification.FLAG_NO_CLEAR;
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        // Sound and vibration are stripped after build so that each update with new text stays
        // silent.
        n.sound = null;
        n.vibrate = null;

        n.defaults &= ~Notification.DEFAULT_SOUND;
        n.defaults &= ~Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing ID 12301 replaces the previous notification instead of adding another.
        notificationManager.notify(12301, n);
    }

    /**
     * All action intents go to the same receiver and are told apart only by their action string.
     */
    public final PendingIntent buildActionIntent(String action) {
        Intent intent = new Intent(context, BroadcastReceiver2.class);
        intent.setAction(action);
        intent.setPackage(context.getApplicationContext().getPackageName());
        // Generate unique ID for the pending intent
        int id = (int) System.currentTimeMillis();
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
