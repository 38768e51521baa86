/*
 * Keeps one shared thread pool for the whole process. getInstance builds it on first use with
 * double-checked locking, and release shuts it down and clears the reference so that the next
 * getInstance builds a new pool. Unlike QueueUp, jobs here run on a core-size pool and can run in
 * parallel.
 */
package com.galrifen.thread;

import com.ns.greg.library.fasthook.BaseRunnable;
import com.ns.greg.library.fasthook.BaseThreadManager;
import com.ns.greg.library.fasthook.BaseThreadTask;
import com.ns.greg.library.fasthook.ThreadExecutorFactory;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Process-wide pool, created lazily with double-checked locking. volatile ensures other threads
 * see only a fully constructed instance.
 */
public class TaskPool extends BaseThreadManager<ThreadPoolExecutor> {
    private static volatile TaskPool instance;

    /**
     * The outer check skips locking once the pool exists; the inner check stops two threads that
     * both saw null from building two pools.
     */
    public static TaskPool getInstance() {
        if (instance == null) {
            synchronized (TaskPool.class) {
                if (instance == null) {
                    instance = new TaskPool();
                    instance.setLog(false);
                }
            }
        }
        return instance;
    }


    /**
     * Stops running tasks and clears the instance so the next getInstance builds a fresh pool.
     * Before any getInstance the call fails inside the try and is only printed.
     */
    public static void release() {
        try {
            instance.shutDownNowThreadPool();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when the shutdown threw, so the next getInstance always starts over.
        instance = null;
    }


    @Override
    protected ThreadPoolExecutor createThreadPool() {
        // Several jobs can run at once here, so the order in which jobs finish is not their order
        // of submission.
        return ThreadExecutorFactory.newCoreSizeThreadPool();
    }

    @Override
    protected BaseThreadTask createBaseThreadTask(BaseRunnable job) {
        return new BaseThreadTask(job);
    }

}
