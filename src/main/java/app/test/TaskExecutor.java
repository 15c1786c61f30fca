package app.test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared pool used by runAll.
 */
public class TaskExecutor {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core and maximum sizes are both twice the processor count. The queue is unbounded, so extra
     * tasks wait rather than being rejected.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            2 * CPU_COUNT,
            2 * CPU_COUNT,
            3600L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>()
    );
}
