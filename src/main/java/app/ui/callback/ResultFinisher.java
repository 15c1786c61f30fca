/*
 * Runs the loopback test of the SpeakerMicTest found under CODE_1008, stores its result or an
 * ErrorResult as that test's status, then finishes the given activity on the UI thread.
 */
package app.ui.callback;

import app.test.TestItem;
import app.test.TestRunner;
import app.checks.SpeakerMicTest;
import app.check.result.ErrorResult;

import com.ralralin.tap.ui.ss;

public class ResultFinisher implements Runnable
{
    public final ss activity;
    
    public ResultFinisher(final ss activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // Runs runLoopbackTest() on this runnable's thread; any exception becomes an ErrorResult
        // status.
        final SpeakerMicTest test = (SpeakerMicTest) TestRunner.instance.findByCode(TestItem.CODE_1008);
        try {
            test.status = test.runLoopbackTest();
        } catch (Exception ex) {
            test.status = new ErrorResult(ex);
        }
        // finish is posted to the UI thread only after status is set, so whoever resumes after the
        // activity closes already sees the result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
