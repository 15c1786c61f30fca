package app.ui.callback;

import app.test.TestRunner;
import app.checks.SpeakerMicTest;
import app.check.result.ErrorResult;

import com.ralralin.tap.ui.SpeakerTestActivity;

public class ResultFinisher implements Runnable
{
    public final SpeakerTestActivity activity;
    
    public ResultFinisher(final SpeakerTestActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Runs check() on this runnable's thread; any exception becomes an ErrorResult status.
        final SpeakerMicTest test = (SpeakerMicTest) TestRunner.instance.findById(1008);
        try {
            test.status = test.check();
        } catch (Exception ex) {
            test.status = new ErrorResult(ex);
        }
        // Finish is posted only after status is set, so the result is in place when the activity
        // closes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
