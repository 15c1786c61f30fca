/*
 * Checks the given token through ApiClient.sendCheck with the argument 3 and moves the scanner
 * screen on accordingly. A passing token stops the camera, saves the key and starts the test run,
 * all on the UI thread. A rejected token, or an exception other than IOException, shows a toast
 * when showInvalidToken is set and otherwise opens the QR scanner. An IOException shows the long
 * unable-to-connect toast instead.
 */
package app.ui.callback;

import app.api.ApiClient;
import app.api.PrefsManager;

import com.ralralin.tap.R;
import com.ralralin.tap.ui.ScannerActivity;

import java.io.IOException;

public class TokenCheckRunnable implements Runnable
{
    public final ScannerActivity activity;
    public final String token;
    /**
     * Chooses between telling the user about a failed token and quietly falling back to the QR
     * scanner.
     */
    public final boolean showInvalidToken;
    
    public TokenCheckRunnable(final ScannerActivity activity, final String token, final boolean showInvalidToken) {
        this.activity = activity;
        this.token = token;
        this.showInvalidToken = showInvalidToken;
    }
    
    @Override
    public void run() {
        try {
            if (ApiClient.sendCheck(this.token, 3)) {
                // Same success path as the scanned token: camera stop, key save and completion on
                // the UI thread.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.scannerView.stopCamera();
                        PrefsManager.getInstance().saveKey(token);
                        ScannerActivity.startTestRun(activity);
                    }
                });
                return;
            }
            // With showInvalidToken false a rejected token leads straight to the QR scanner with
            // no message.
            if (this.showInvalidToken) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String string = activity.getString(R.string.tokeninvalid);
                        ScannerActivity.showToast(activity, string, 0);
                    }
                });
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startQrScanner();
                }
            });
        }
        catch (IOException ex2) {
            // IOException is caught before the general handler, so every connection failure gets
            // this long toast and never falls back to the scanner.
            ScannerActivity.showToast(this.activity, this.activity.getResources().getString(R.string.unabletoconnect), 1);
        }
        catch (Exception ex) {
            // Any other exception takes the same branch as a rejected token, except that the toast
            // shows the exception's message.
            if (this.showInvalidToken) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String message = ex.getMessage();
                        ScannerActivity.showToast(activity, message, 0);
                    }
                });
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startQrScanner();
                }
            });
        }
    }
}
