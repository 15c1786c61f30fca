/*
 * Fixed outcome for a check that does not apply: code 2, title N/A, its own outline icon and no
 * messages.
 */
package app.check.result;

import com.ralralin.tap.R;

public class NotApplicableResult extends CheckResult
{
    @Override
    public int getCode() {
        return 2;
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.ic_na_outline_24;
    }
    
    @Override
    public String getTitle() {
        return "N/A";
    }
}
