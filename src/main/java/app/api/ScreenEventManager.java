/*
 * Turns system broadcasts into ScreenEventListener calls. The constructor builds a filter for the
 * screen-off and close-system-dialogs actions. The inner receiver reads the listener field at each
 * delivery, so the listener may be set or replaced after construction, and events are dropped
 * while it is null.
 */
package app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ScreenEventManager {

    public Context context;
    public ScreenEventReceiver screenReceiver;
    public ScreenEventListener listener;
    public IntentFilter filter;

    public ScreenEventManager(Context context) {
        this.context = context;
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public class ScreenEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // The reason extra tells the cases apart: "homekey" maps to onHomeKeyPressed,
                // "lock" to onScreenLocked, and a missing or other reason calls nothing.
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }

                Log.e("hg", "action:" + action + ",reason:" + reason);

                if (listener == null) {
                    return;
                }

                if (reason.equals("homekey")) {
                    listener.onHomeKeyPressed();
                } else if (reason.equals("lock")) {
                    listener.onScreenLocked();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action) && listener != null) {
                listener.onScreenLocked();
            }
        }
    }
}
