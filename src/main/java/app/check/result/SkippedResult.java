/*
 * Outcome for a skipped check with code 32, whose title is read from R.string.skipped on every
 * getTitle call, so it follows the current application resources.
 */
package app.check.result;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

public class SkippedResult extends CheckResult {
    @Override
    public int getCode() {
        return 32;
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.ic_error_outline_24;
    }
    
    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getString(R.string.skipped);
    }
}
