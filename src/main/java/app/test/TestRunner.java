package app.test;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.NotApplicableResult;
import app.check.result.NotStartedResult;
import app.check.result.OkResult;
import app.check.result.SkippedResult;
import app.api.NotificationHelper;
import app.api.PrefsManager;
import app.util.text.helpers.StringUtil;

import base.util.Ids;

import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton that runs all registered items in order and fans results out to listeners.
 */
public class TestRunner {

    public static int sdkVersion = Build.VERSION.SDK_INT;
    public boolean finished;
    /**
     * Built during class init. Every Test in the registry must already have items set, or addAll
     * fails.
     */
    public static TestRunner instance = new TestRunner();
    public ArrayList<TestItem> items;
    public static String sessionId = Ids.generate();
    public static Date lastRunDate = new Date();
    public ArrayList<TestListener> listeners;
    public TestItem currentItem;
    public static final String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.NFC, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE};
    public static Activity currentActivity = null;
    public boolean cancelled;
    public boolean running;
    public TestListener internalListener;
    public TestListener pendingListener;

    {
        this.finished = false;
        this.listeners = new ArrayList<>();
        this.cancelled = false;
        this.running = false;
        this.internalListener = new TestListener() {

            // Recounts the item's Test from scratch. Every status except NotStarted counts toward
            // the total, and only Ok counts as a match.
            @Override
            public void onResult(TestItem testItem, CheckResult testResult) {
                try {
                    Test test = testItem.runner;
                    int matchCount = 0;
                    int totalCount = 0;
                    for (TestItem item : test.items) {
                        CheckResult status = item.status;
                        if (status instanceof NotStartedResult) {
                            continue;
                        }
                        totalCount += 1;
                        if (status instanceof OkResult) {
                            matchCount += 1;
                        }
                    }

                    test.matchCount = matchCount;
                    test.totalCount = totalCount;

                    // A single try surrounds the loop, so one throwing listener stops delivery to
                    // the listeners after it.
                    for (TestListener listener : TestRunner.this.listeners) {
                        listener.onResult(testItem, testResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

                try {
                    for (TestListener listener : TestRunner.this.listeners) {
                        listener.onFinished();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onProgress(TestItem testItem, CheckResult testResult) {
                try {

                    for (TestListener listener : TestRunner.this.listeners) {
                        listener.onProgress(testItem, testResult);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        this.pendingListener = null;
    }

    public TestRunner() {
        ArrayList<TestItem> allItems = new ArrayList<TestItem>();
        for (Test test : Test.registry) {
            allItems.addAll(test.items);
        }

        items = allItems;

    }

    /**
     * Matches on getCode(), not getId(). When codes repeat, the first item in registry order wins.
     * Returns null when no item matches.
     */
    public TestItem findByCode(int code) {
        for (Test test : Test.registry) {
            for (TestItem item : test.items) {
                if (item.getCode() == code) {
                    return item;
                }
            }
        }
        return null;
    }

    public ArrayList<TestItem> getErrorItems() {
        ArrayList<TestItem> errorItems = new ArrayList<TestItem>();
        for (TestItem item : items) {
            if (item.status instanceof ErrorResult) {
                errorItems.add(item);
            }
        }
        return errorItems;
    }

    public ArrayList<TestItem> getOkItems() {
        ArrayList<TestItem> okItems = new ArrayList<TestItem>();
        for (TestItem item : items) {
            if (item.status instanceof OkResult) {
                okItems.add(item);
            }
        }
        return okItems;
    }

    /**
     * NotApplicable items are grouped with Skipped ones.
     */
    public ArrayList<TestItem> getSkippedItems() {
        ArrayList<TestItem> skippedItems = new ArrayList<TestItem>();
        for (TestItem item : items) {
            CheckResult status = item.status;
            if (status instanceof SkippedResult || status instanceof NotApplicableResult) {
                skippedItems.add(item);
            }
        }
        return skippedItems;
    }

    public void runAll() {
        TaskExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (items == null) {
                    return;
                }

                running = true;
                cancelled = false;

                int i;
                // Items already in a final state are skipped, so a later call resumes where the
                // previous run stopped.
                for (i = 0; i < items.size(); i++) {
                    TestItem item = items.get(i);
                    CheckResult status = item.status;
                    if (status instanceof OkResult || status instanceof ErrorResult || status instanceof NotApplicableResult || status instanceof SkippedResult) {
                        continue;
                    }

                    // Cancellation is checked before each new item, never during one.
                    if (cancelled) {
                        break;
                    }

                    currentItem = item;

                    System.out.println(StringUtil.builder("RUN TEST ").append(item.getClass().toString()).toString());

                    PrefsManager prefsManager = PrefsManager.getInstance();

                    // Remember which test is running
                    int code = item.getCode();
                    // commit() writes synchronously, so the running code is stored before the test
                    // starts.
                    SharedPreferences.Editor editor = prefsManager.prefs.edit();
                    editor.putInt("key_0002", code);
                    editor.commit();
                    NotificationHelper.instance.showNotification(item.getKey());

                    item.run(internalListener);

                    if (item.shouldStop()) {
                        break;
                    }

                    try {
                        // Sleeps 1202 ms after every item that runs, including the last.
                        Thread.sleep(TestItem.delayMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached only when the loop was not broken by cancel or shouldStop. The stored
                // code goes back to -1, and listeners are notified. On a break, running stays true
                // and the code stays stored.
                if (i >= items.size()) {
                    SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
                    editor.putInt("key_0002", -1);
                    editor.commit();

                    running = false;
                    lastRunDate = new Date();
                    finished = true;

                    internalListener.onFinished();
                }
            }
        });
    }

    public int size() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public int countSet() {
        if (items == null) {
            return 0;
        }

        if (items.size() == 0) {
            return 0;
        }

        int count = 0;
        for (TestItem item : items) {
            // Compares against the NOT_STARTED reference, not by type.
            if (item.status != CheckResult.NOT_STARTED) {
                count++;
            }
        }

        return count;
    }

    /**
     * A new list holding the same TestItem objects.
     */
    public ArrayList<TestItem> copyItems() {
        ArrayList<TestItem> copy = new ArrayList<TestItem>();
        copy.addAll(items);
        return copy;
    }

    /**
     * Cancellation overrides the running flag.
     */
    public boolean isRunning() {
        if (cancelled) {
            return false;
        }
        return running;
    }

    public void setResult(int code, CheckResult result) {
        // The code must belong to a registered item; otherwise findByCode returns null and the next
        // line throws.
        TestItem item = findByCode(code);
        item.status = result;
        internalListener.onResult(item, result);

        if (pendingListener != null) {
            TestListener listener = pendingListener;
            // The pending listener is one-shot. It is cleared before the call, so it receives only
            // this result, even if it throws.
            pendingListener = null;
            try {
                listener.onResult(item, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
