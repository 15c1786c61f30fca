package app.test;

import app.check.result.CheckResult;

/**
 * TestRunner calls these on each listener it has registered, from whichever thread reports.
 */
public interface TestListener {
    void onResult(TestItem testItem, CheckResult testResult);

    void onFinished();

    void onProgress(TestItem testItem, CheckResult testResult);
}
