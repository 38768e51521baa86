// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook;

import com.ns.greg.library.fasthook.functions.BaseRun;

/**
 * The job of a task. runImp does the work on a pool thread; interruptedImp gives the result
 * reported when runImp throws or the task is interrupted.
 */
public abstract class BaseRunnable<T extends BaseRun> implements Runnable {

    public abstract T runImp() throws Exception;

    protected abstract T interruptedImp();

    public abstract String getThreadName();

    /**
     * Runs the job on the calling thread, outside any task; the result is not kept.
     */
    @Override
    public void run() {
        try {
            runImp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
