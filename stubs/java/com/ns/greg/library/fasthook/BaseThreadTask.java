// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook;

import com.ns.greg.library.fasthook.callback.RunCallback;
import com.ns.greg.library.fasthook.exception.EasyException;
import com.ns.greg.library.fasthook.functions.BaseRun;

import java.util.concurrent.Future;

/**
 * One run of a BaseRunnable on its manager's pool, started by start() after the delay time.
 * The callback runs on the same pool thread once runImp returns or fails; a task removed from
 * its manager is interrupted and reports nothing.
 */
public class BaseThreadTask {

    /**
     * Code of the EasyException that wraps any other exception thrown by runImp.
     */
    private static final int RUN_FAILED = -1;

    private final BaseRunnable runnable;
    private BaseThreadManager manager;
    private RunCallback callback;
    private long delayTime;
    private boolean cancelled;
    private Future<?> future;

    public BaseThreadTask(BaseRunnable runnable) {
        this.runnable = runnable;
    }

    public BaseRunnable getRunnableObject() {
        return runnable;
    }

    public <T extends BaseRun> BaseThreadTask addCallback(RunCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Milliseconds to wait before the runnable starts.
     */
    public BaseThreadTask addDelayTime(long delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public BaseThreadTask start() {
        if (manager == null) {
            throw new IllegalStateException("Task was not added to a BaseThreadManager");
        }
        manager.execute(this);
        return this;
    }

    void setManager(BaseThreadManager manager) {
        this.manager = manager;
    }

    long getDelayTime() {
        return delayTime;
    }

    synchronized void setFuture(Future<?> future) {
        if (cancelled) {
            future.cancel(true);
        } else {
            this.future = future;
        }
    }

    synchronized void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    @SuppressWarnings("unchecked")
    void runTask() {
        if (isCancelled()) {
            return;
        }
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        thread.setName(runnable.getThreadName());
        BaseRun result;
        EasyException exception = null;
        try {
            result = runnable.runImp();
        } catch (Exception e) {
            result = runnable.interruptedImp();
            exception = e instanceof EasyException ? (EasyException) e
                    : new EasyException(RUN_FAILED, runnable.getThreadName(), e);
        } finally {
            thread.setName(threadName);
        }
        if (callback != null && !isCancelled()) {
            callback.done(result, exception);
        }
    }
}
