package com.ralralin.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.check.result.CheckResult;
import app.test.TaskExecutor;
import app.test.TestItem;
import app.test.TestRunner;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs single items the way the program does and waits for what the runner's threads do. */
public final class RunSupport {

    /** Waits, running the main looper, until the condition holds; fails after 20 seconds. */
    public static void await(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Gives every other item a final status, so that TestRunner.runAll runs only this one, and starts it. */
    public static TestItem runOnly(int code) {
        await("the previous run to end", () -> TaskExecutor.executor.getActiveCount() == 0);
        TestRunner runner = TestRunner.instance;
        runner.listeners.clear();
        runner.pendingListener = null;
        runner.finished = false;
        for (TestItem item : runner.items) {
            item.status = item.getCode() == code ? CheckResult.NOT_STARTED : CheckResult.SKIPPED;
        }
        runner.runAll();
        return runner.findByCode(code);
    }

    /** Waits for the item to start its screen and brings that screen up as Android would. */
    public static <T extends Activity> T screen(Class<T> screen) {
        Intent[] started = new Intent[1];
        await(screen.getSimpleName() + " to start", () -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Waits for the item's final status and checks its class. */
    public static void awaitStatus(TestItem item, Class<? extends CheckResult> expected) {
        await(item.getKey() + " to end", () -> item.status.getClass() != CheckResult.WAITING.getClass()
                && item.status != CheckResult.NOT_STARTED);
        assertEquals(item.getKey() + ": " + item.status.getText(), expected, item.status.getClass());
    }
}
