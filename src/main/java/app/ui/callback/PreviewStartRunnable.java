package app.ui.callback;

import com.ralralin.tap.ui.ScannerActivity;

import camera.d_2;
import e.a.a.b.a_2;

public class PreviewStartRunnable implements Runnable
{
    public final ScannerActivity activity;
    
    public PreviewStartRunnable(final ScannerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        final a_2 session = activity.session;
        // The activity is attached to the session even when there is no preview to start.
        session.x = activity;
        final d_2 preview = session.c_4;
        if (preview != null) {
            preview.f();
        }
    }
}
