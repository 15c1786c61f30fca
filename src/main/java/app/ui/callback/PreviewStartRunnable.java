package app.ui.callback;

import com.ralralin.tap.ui.ScannerActivity;

public class PreviewStartRunnable implements Runnable
{
    public final ScannerActivity activity;
    
    public PreviewStartRunnable(final ScannerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // The activity is attached to the scanner view even when there is no preview to start.
        activity.scannerView.resumeCameraPreview(activity);
    }
}
