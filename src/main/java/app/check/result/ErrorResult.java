/*
 * Failed outcome with code 4 and the error outline icon, whose title and messages come from the
 * caller or from an exception.
 */
package app.check.result;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;

import java.util.ArrayList;

public class ErrorResult extends CheckResult {
    public String title;
    
    /**
     * The title comes from the R.string.done resource and the only message is the exception's
     * message, which can itself be null.
     */
    public ErrorResult(final Exception ex) {
        this.title = ApplicationTApp.instance.getString(R.string.done);
        (this.messages = new ArrayList<String>()).add(ex.getMessage());
    }
    
    public ErrorResult(final String title, final ArrayList<String> messages) {
        this.messages = messages;
        this.title = title;
    }
    
    /**
     * Used by CheckResult.ERROR, so that shared instance has a null title and null messages.
     */
    public ErrorResult() {
    }
    
    @Override
    public int getCode() {
        return 4;
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.ic_error_outline_24;
    }
    
    @Override
    public String getTitle() {
        return this.title;
    }
}
