/*
 * Successful outcome with code 1 and the ok outline icon, titled Ok unless a caller supplies a
 * title.
 */
package app.check.result;

import com.ralralin.tap.R;

import java.util.ArrayList;

public class OkResult extends CheckResult
{
    public String title;
    
    public OkResult() {
        this.title = "Ok";
    }
    
    /**
     * The later assignment wins, so the caller's title replaces Ok even when it is null, and the
     * messages list is stored as given.
     */
    public OkResult(final String title, final ArrayList<String> messages) {
        this.title = "Ok";
        this.messages = messages;
        this.title = title;
    }
    
    @Override
    public int getCode() {
        return 1;
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.ic_ok_outline_24;
    }
    
    @Override
    public String getTitle() {
        return this.title;
    }
}
