package app.ui.callback;

import android.view.View;

import com.ralralin.tap.ui.SetupActivity;

public class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;
    
    public SystemUiListener(final SetupActivity setupActivity, final View view) {
        this.view = view;
    }
    
    @Override
    public void onSystemUiVisibilityChange(final int n) {
        // fullscreen flag was cleared: hide the system bars again
        if ((n & 0x4) == 0x0) {
            // The same value is applied each time, whatever other bits n carries.
            this.view.setSystemUiVisibility(5894);
        }
    }
}
