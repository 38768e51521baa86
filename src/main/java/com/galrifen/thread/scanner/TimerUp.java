/*
 * Runs a repeating remote query on one worker thread and feeds its replies to a ScannerListener.
 * setScannerListener stops any earlier loop and queues an InternetDetectedRunnable after the given
 * delay. The runnable sends its ConfigureCommand through OkHttpManager and waits for the reply. On
 * a non-null reply, the completion callback reports it and, while the runnable is still scanning,
 * queues it again 10 seconds later. removeScanner ends the loop and can also remove the queued
 * task, and release shuts the pool down and drops the singleton.
 */
package com.galrifen.thread.scanner;

import com.ns.greg.library.fasthook.BaseRunnable;
import com.ns.greg.library.fasthook.BaseThreadManager;
import com.ns.greg.library.fasthook.BaseThreadTask;
import com.ns.greg.library.fasthook.ThreadExecutorFactory;
import com.ns.greg.library.fasthook.callback.RunCallback;
import com.ns.greg.library.fasthook.exception.EasyException;
import com.ns.greg.library.fasthook.functions.EasyRun1;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.ConfigureCommand;

import java.util.concurrent.ThreadPoolExecutor;

public class TimerUp extends BaseThreadManager<ThreadPoolExecutor> {
    private BaseThreadTask detectedTask;
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed instance.
     */
    private static volatile TimerUp instance;
    private ScannerListener scannerListener;

    public static TimerUp getInstance() {
        if (instance == null) {
            synchronized (TimerUp.class) {
                if (instance == null) {
                    instance = new TimerUp();
                    instance.setLog(false);
                }
            }
        }
        return instance;
    }


    /**
     * After release, the next getInstance builds a new manager with a fresh pool.
     */
    public static void release() {
        try {
            instance.shutDownNowThreadPool();
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
    }


    @Override
    protected ThreadPoolExecutor createThreadPool() {
        // With a single thread, a rescheduled scan never overlaps another query.
        return ThreadExecutorFactory.newSingleThreadExecutor();
    }

    @Override
    protected BaseThreadTask createBaseThreadTask(BaseRunnable job) {
        return new BaseThreadTask(job);
    }


    /**
     * The class lock makes stopping the old scan and starting the new one one step with respect to
     * other callers. Example: with runDelay 0 and a reply "x", onScan("x", command.getClass())
     * fires at once and then again about every 10000 ms.
     */
    public void setScannerListener(ConfigureCommand command, ScannerListener scannerListener, long runDelay) {
        this.scannerListener = scannerListener;
        synchronized (TimerUp.class) {
            // Passing false leaves the old task in the pool but clears its scanning flag, so its
            // callback does not queue it again.
            removeScanner(false);
            InternetDetectedRunnable internetDetectedRunnable = new InternetDetectedRunnable(command);
            startScanner(internetDetectedRunnable, runDelay);
        }
    }


    private void startScanner(final InternetDetectedRunnable internetDetectedRunnable, long runDelay) {
        // detectedTask always refers to the latest queued run, which is what removeScanner acts
        // on.
        detectedTask = getInstance().addTask(internetDetectedRunnable).
                addCallback(new RunCallback<EasyRun1<Boolean, String>>() {
                    @Override
                    public void done(EasyRun1<Boolean, String> baseRun, EasyException e) {
                        if (e == null) {
                            String data = baseRun.getResult1();
                            // When data is null, after a failure or an empty reply, nothing is
                            // reported and nothing is rescheduled, so the loop ends.
                            if (data != null && scannerListener != null) {
                                scannerListener.onScan(data, internetDetectedRunnable.command.getClass());
                                //如果正在扫描
                                if (internetDetectedRunnable.getIsScaning())
                                    startScanner(internetDetectedRunnable, 10000L);
                            }
                        }
                    }
                })
                .addDelayTime(runDelay)
                .start();
    }

    /**
     * Without isForceStop, a running query still finishes and may be reported but is not repeated.
     * With isForceStop, the task is also removed and forgotten.
     */
    public void removeScanner(boolean isForceStop) {
        if (detectedTask != null)
            synchronized (detectedTask) {
                try {
                    ((InternetDetectedRunnable) detectedTask.getRunnableObject()).setScannEnd();
                } catch (Exception e) {
                    // If the runnable cannot be reached or cast, the error is only logged and the
                    // force-stop step still runs.
                    ConstantClass.printForLog(this.getClass(), "connectionPool().evictAll Exception................................");
                }
                if (isForceStop) {
                    removeWork(detectedTask);
                    detectedTask = null;
                }
            }
    }


    /**
     * Its fields are written by OkHttpManager's callbacks and read by the worker thread.
     */
    private static class InternetDetectedRunnable extends BaseRunnable<EasyRun1<Boolean, String>> {

        boolean querying = true;
        ConfigureCommand command;
        private boolean isScaning = true;
        String data = null;

        InternetDetectedRunnable(ConfigureCommand builder) {
            command = builder;
            isScaning = true;
        }

        @Override
        public EasyRun1<Boolean, String> runImp() throws Exception {
            // These are reset on every run because the same runnable is queued again for each
            // scan.
            querying = true;
            data = null;
            // configure replies through the listener. The listener clears querying, which releases
            // the wait below.
            OkHttpManager.getInstance().configure(command, new OkHttpListener() {
                @Override
                public void onSuccess(String data) {
                    InternetDetectedRunnable.this.data = data;
                    querying = false;
                }

                @Override
                public void onFailure(OkHttpException okHttpException) {
                    querying = false;
                    // A failure also ends scanning. data stays null, so the completion callback
                    // reports nothing.
                    isScaning = false;
                }


                @Override
                public void onMasterDisconnected() {

                }

                @Override
                public void onSlaveDisconnected() {

                }
            });
            // Polls every 50 ms. Only onSuccess and onFailure end the wait, because the disconnect
            // callbacks leave querying set.
            while (querying) {
                Thread.sleep(50);
            }
            // The Boolean is always true on this path, and the completion callback reads only the
            // String.
            return new EasyRun1<>(true, data);
        }

        public boolean getIsScaning() {
            return isScaning;
        }

        public void setScannEnd() {
            this.isScaning = false;
        }

        @Override
        protected EasyRun1<Boolean, String> interruptedImp() {
            return new EasyRun1<>(false, null);
        }

        @Override
        public String getThreadName() {
            return this.getClass().getSimpleName();
        }


    }
}
