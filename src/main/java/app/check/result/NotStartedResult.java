/*
 * Fixed outcome for a check not yet run: code 8, title Not started, a question-mark icon and no
 * messages.
 */
package app.check.result;

import com.ralralin.tap.R;

public class NotStartedResult extends CheckResult
{
    @Override
    public int getCode() {
        return 8;
    }
    
    @Override
    public int getIconRes() {
        return R.drawable.ic_question_outline_24;
    }
    
    @Override
    public String getTitle() {
        return "Not started";
    }
}
