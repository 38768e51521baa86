/*
 * Runs queued jobs strictly one after another on a single worker thread. BaseThreadManager takes
 * the executor from createThreadPool and wraps every job through createBaseThreadTask; logging is
 * turned off at construction.
 */
package com.galrifen.thread;

import com.ns.greg.library.fasthook.BaseRunnable;
import com.ns.greg.library.fasthook.BaseThreadManager;
import com.ns.greg.library.fasthook.BaseThreadTask;
import com.ns.greg.library.fasthook.ThreadExecutorFactory;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The command queue of OkHttpManager: a single-thread executor, so router commands run one at a
 * time in the order their tasks are added.
 */
public class QueueUp extends BaseThreadManager<ThreadPoolExecutor> {

    public QueueUp() {
        setLog(false);
    }

    @Override
    protected ThreadPoolExecutor createThreadPool() {
        // With one worker, a slow job delays every job added after it.
        return ThreadExecutorFactory.newSingleThreadExecutor();
    }

    @Override
    protected BaseThreadTask createBaseThreadTask(BaseRunnable job) {
        return new BaseThreadTask(job);
    }
}
