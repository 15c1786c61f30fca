/*
 * Broadcast receiver that logs the data URI of each intent it receives under the tag test and asks
 * StorageCheckActivity to refresh its storage state.
 */
package app.ui.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.text.helpers.StringUtil;

import com.ralralin.tap.ui.StorageCheckActivity;

public class StorageReceiver
       extends BroadcastReceiver
{
    public final StorageCheckActivity activity;
    
    public StorageReceiver(final StorageCheckActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i("test", StringUtil.builder("Storage: ").append(intent.getData()).toString());
        // Every delivered broadcast triggers a refresh whatever its action, so the filter used at
        // registration decides which events count.
        activity.updateStorageState();
    }
}
