/*
 * Keeps one fixed pool of 100 threads in a public static field, created when the class loads.
 */
package app.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

    public static ExecutorService threadPool = Executors.newFixedThreadPool(100);

    static {
        Executors.newCachedThreadPool();
        Executors.newSingleThreadScheduledExecutor();
        Executors.newSingleThreadScheduledExecutor();
    }
}
