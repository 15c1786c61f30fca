package app.test;

import app.check.result.CheckResult;

/**
 * One check. Its status is read and written by TestRunner.
 */
public abstract class TestItem {

    /**
     * Every item starts NOT_STARTED. runAll skips items already Ok, Error, NotApplicable or
     * Skipped.
     */
    public CheckResult status = CheckResult.NOT_STARTED;
    public Test runner;
    public static int CODE_1208 = 1208;
    public static int CODE_1408 = 1408;
    public static int CODE_1602 = 1602;
    public static int CODE_1802 = 1802;
    public static int CODE_1806 = 1806;
    public static int CODE_1001 = 1001;
    public static int CODE_1008 = 1008;
    public static int CODE_1010 = 1010;
    public static int CODE_1012 = 1012;
    public static int CODE_1014 = 1014;
    public static int CODE_1016 = 1016;
    public static int CODE_1018 = 1018;
    public static int CODE_1020 = 1020;
    public static int CODE_1030 = 1030;
    public static int CODE_1032 = 1032;
    public static int CODE_1034 = 1034;
    public static int CODE_1036 = 1036;
    public static int CODE_1038 = 1038;

    public static int CODE_1102 = 1102;
    public static int CODE_1104 = 1104;
    public static int CODE_1106 = 1106;

    public static int CODE_1108 = 1108;
    public static int CODE_1110 = 1110;
    public static int CODE_1112 = 1112;
    public static int CODE_1114 = 1114;
    public static int CODE_1116 = 1116;

    public static int CODE_1201 = 1201;
    public static int CODE_1204 = 1204;
    public static int CODE_1206 = 1206;
    /**
     * timeoutBase is 1806 / 3 = 602. delayMillis is 1802 / 2 + 602 / 2 = 901 + 301 = 1202 ms. Both
     * are computed once at class init, so changing timeoutBase later does not change delayMillis.
     */
    public static int timeoutBase = (CODE_1806 / 3);
    // Pause between two tests, in milliseconds
    public static int delayMillis = (CODE_1802 / 2) + (timeoutBase / 2);
    public static int defaultCode = CODE_1408;
    // Pause before a passed screen closes, in milliseconds
    public static int SHOW_RESULT_DELAY = 1408;

    public abstract int getId();
    public abstract int getCode();
    public abstract String getKey();
    public abstract String getTitle();
    public abstract void run(TestListener tListener);

    public String getExtra() {
        return null;
    }

    /**
     * Returning true after run() makes runAll stop the whole loop and skip the completion step.
     */
    public boolean shouldStop() {
        return false;
    }
}
