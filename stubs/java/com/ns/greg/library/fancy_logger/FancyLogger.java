// Stand-in for the unavailable fancy_logger library (com.ns.greg.library.fancy_logger),
// written from this project's calls.
package com.ns.greg.library.fancy_logger;

import android.util.Log;

/**
 * Logs through android.util.Log. Works without set-up; a built Printer adds the thread name
 * and the calling methods.
 */
public final class FancyLogger {

    static volatile Printer printer;

    private FancyLogger() {
        throw new UnsupportedOperationException("Don't init me");
    }

    /**
     * Error-level message. priority is the caller's importance of the message and is shown
     * with it.
     */
    public static void e(String tag, String message, int priority) {
        StringBuilder text = new StringBuilder();
        text.append('[').append(priority).append("] ");
        Printer current = printer;
        if (current != null && current.showThreadInfo) {
            text.append("Thread: ").append(Thread.currentThread().getName()).append(' ');
        }
        text.append(message);
        if (current != null) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // trace[0] is this method, trace[1] its caller.
            for (int i = 1; i <= current.methodCount && i < trace.length; i++) {
                text.append("\n    at ").append(trace[i]);
            }
        }
        Log.e(tag, text.toString());
    }
}
