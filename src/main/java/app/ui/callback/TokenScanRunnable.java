/*
 * Handles a decoded QR result: the text must contain the app's package name and an sc_ marker,
 * both past index 1, and what follows sc_ is sent to ApiClient.sendCheck with the argument 1. A
 * passing token stops the camera, saves the key and starts the test run; a rejected token or a
 * malformed code shows a long toast and resumes the preview so scanning can continue; a thrown
 * exception shows its message.
 */
package app.ui.callback;

import app.api.ApiClient;
import app.api.PrefsManager;

import com.google.zxing.Result;

import com.ralralin.tap.R;
import com.ralralin.tap.ui.ScannerActivity;

public class TokenScanRunnable implements Runnable
{
    public final ScannerActivity activity;
    public final Result payload;
    
    public TokenScanRunnable(final ScannerActivity activity, final Result payload) {
        this.activity = activity;
        this.payload = payload;
    }
    
    @Override
    public void run() {
        final String text = payload.getText();
        if (text != null || text.length() > 25) {
            final String packageName = activity.getApplicationContext().getPackageName();
            final int index = text.indexOf(packageName);
            final int index2 = text.indexOf("sc_");
            // Both positions must be greater than 1, so text starting with sc_ (index 0) counts as
            // invalid just like a missing marker (-1).
            if (index > 1 && index2 > 1) {
                try {
                    // token follows the "sc_" marker
                    final String str = text.substring(index2 + 3);
                    if (ApiClient.sendCheck(str, 1)) {
                        // Camera stop, key save and completion run together on the UI thread,
                        // only after the check passed.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.scannerView.stopCamera();
                                PrefsManager.getInstance().saveKey(str);
                                ScannerActivity.startTestRun(activity);
                            }
                        });
                        return;
                    }
                    final String string = activity.getString(R.string.tokeninvalid);
                    ScannerActivity.showToast(activity, string, 1);
                    activity.runOnUiThread(new PreviewStartRunnable(activity));
                    return;
                }
                catch (Exception ex) {
                    ScannerActivity.showToast(activity, ex.getMessage(), 1);
                    return;
                }
            }
            // Reached when either marker is missing or sits at index 0 or 1.
            ScannerActivity.showToast(activity, activity.getResources().getString(R.string.qrcodeinvalid), 1);
            activity.runOnUiThread(new PreviewStartRunnable(activity));
        }
    }
}
