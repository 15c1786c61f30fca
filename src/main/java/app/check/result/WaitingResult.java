/*
 * Fixed in-progress outcome: code 16, title Waiting, the waiting icon and no messages.
 */
package app.check.result;

import com.ralralin.tap.R;

public class WaitingResult extends CheckResult
{
    @Override
    public int getCode() {
        return 16;
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.ic_waiting_24;
    }
    
    @Override
    public String getTitle() {
        return "Waiting";
    }
}
