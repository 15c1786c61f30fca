package app.ui.callback;

import android.view.View;

import com.ralralin.tap.ui.SetupActivity;

public class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;
    
    public SystemUiListener(final SetupActivity setupActivity, final View view) {
        this.view = view;
    }
    
    @Override
    public void onSystemUiVisibilityChange(final int visibility) {
        // fullscreen flag was cleared: hide the system bars again
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0x0) {
            // The same value is applied each time, whatever other bits visibility carries.
            this.view.setSystemUiVisibility(5894);
        }
    }
}
