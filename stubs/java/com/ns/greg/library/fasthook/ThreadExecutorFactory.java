// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadExecutorFactory {

    private ThreadExecutorFactory() {
        throw new UnsupportedOperationException("Don't init me");
    }

    /**
     * One thread more than the CPU has cores; further tasks wait in an unbounded queue.
     */
    public static ThreadPoolExecutor newCoreSizeThreadPool() {
        int size = Runtime.getRuntime().availableProcessors() + 1;
        return new ThreadPoolExecutor(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * One thread; tasks run one after another in the order they were started.
     */
    public static ThreadPoolExecutor newSingleThreadExecutor() {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
