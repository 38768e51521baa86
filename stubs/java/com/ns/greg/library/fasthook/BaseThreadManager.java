// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook;

import android.util.Log;

import com.ns.greg.library.fasthook.functions.BaseRun;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Owns a thread pool, created by the subclass on first use and again after
 * shutDownNowThreadPool. Delayed tasks wait on a shared timer thread, not on the pool, so a
 * waiting task does not hold a pool thread.
 */
public abstract class BaseThreadManager<T extends ThreadPoolExecutor> {

    private static ScheduledExecutorService delayScheduler;

    private final Set<BaseThreadTask> tasks = Collections.synchronizedSet(new HashSet<BaseThreadTask>());
    private T threadPool;
    private boolean log;

    protected abstract T createThreadPool();

    protected abstract BaseThreadTask createBaseThreadTask(BaseRunnable job);

    public void setLog(boolean log) {
        this.log = log;
    }

    /**
     * The task does not run until start() is called on it.
     */
    public <U extends BaseRun> BaseThreadTask addTask(BaseRunnable<U> job) {
        BaseThreadTask task = createBaseThreadTask(job);
        task.setManager(this);
        return task;
    }

    /**
     * Interrupts the task if it runs, or keeps it from starting; it reports nothing afterwards.
     * A null task is ignored.
     */
    public void removeWork(BaseThreadTask task) {
        if (task == null) {
            return;
        }
        task.cancel();
        tasks.remove(task);
    }

    /**
     * Cancels every started task and stops the pool at once.
     */
    public synchronized void shutDownNowThreadPool() {
        synchronized (tasks) {
            for (BaseThreadTask task : tasks) {
                task.cancel();
            }
            tasks.clear();
        }
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    void execute(final BaseThreadTask task) {
        tasks.add(task);
        final Runnable job = new Runnable() {
            @Override
            public void run() {
                if (log) Log.d(task.getRunnableObject().getThreadName(), "run");
                try {
                    task.runTask();
                } finally {
                    tasks.remove(task);
                    if (log) Log.d(task.getRunnableObject().getThreadName(), "done");
                }
            }
        };
        if (task.getDelayTime() > 0) {
            // Holding the task's lock makes the timer's future be stored before the pool's one.
            synchronized (task) {
                task.setFuture(getDelayScheduler().schedule(new Runnable() {
                    @Override
                    public void run() {
                        task.setFuture(getThreadPool().submit(job));
                    }
                }, task.getDelayTime(), TimeUnit.MILLISECONDS));
            }
        } else {
            task.setFuture(getThreadPool().submit(job));
        }
    }

    private synchronized T getThreadPool() {
        if (threadPool == null) {
            threadPool = createThreadPool();
        }
        return threadPool;
    }

    private static synchronized ScheduledExecutorService getDelayScheduler() {
        if (delayScheduler == null) {
            delayScheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "BaseThreadManager-delay");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return delayScheduler;
    }
}
