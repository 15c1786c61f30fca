/*
 * Base type for check outcomes: each subclass supplies a code, a title and an icon resource, while
 * this class holds optional message lines and shared ready-made instances for states that carry no
 * messages.
 */
package app.check.result;

import app.util.text.helpers.StringUtil;

import java.util.ArrayList;

public abstract class CheckResult
{
    /**
     * Each constant is one shared instance, so anything put into its public messages field would
     * show for every user of that constant.
     */
    public static final CheckResult SKIPPED = new SkippedResult();
    public static final CheckResult OK = new OkResult();
    public static final CheckResult NOT_APPLICABLE = new NotApplicableResult();
    public static final CheckResult ERROR = new ErrorResult();
    public static final CheckResult NOT_STARTED = new NotStartedResult();
    public static final CheckResult WAITING = new WaitingResult();
    public ArrayList<String> messages;
    
    public CheckResult() {
        this.messages = null;
    }
    
    /**
     * With null messages the text is the title alone; with title Ok and messages a and b it
     * becomes Ok, CRLF, a, CRLF, b, CRLF.
     */
    public String getText() {
        String text = this.getTitle();
        if (this.messages != null) {
            text = StringUtil.concat(text, "\r\n");
            for (final String value : this.messages) {
                text = StringUtil.concat(StringUtil.concat(text, value), "\r\n");
            }
        }
        return text;
    }
    
    public abstract int getCode();
    
    public abstract String getTitle();
    
    public abstract int getIconRes();
}
