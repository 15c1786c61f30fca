/*
 * Sizes a fixed pool at four threads per processor, so eight processors give 32, with an unbounded
 * queue in which extra tasks wait.
 */
package app.api;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static final int processorCount = Runtime.getRuntime().availableProcessors();
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(processorCount * 4, processorCount * 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}
