/*
 * Subclasses override handleMessage and fetch their owner through getWeakReference, checking it
 * for null.
 */
package lib.handler;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Bound to the main Looper, so worker threads can send messages that are handled on the UI
 * thread. The owner is held weakly.
 */
public class BaseHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public BaseHandler(T reference) {
        // With the main Looper set explicitly, a handler built on a worker thread still handles
        // its messages on the UI thread.
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(reference);
    }

    /**
     * Returns the owner itself, or null once it has been collected.
     */
    public T getWeakReference() {
        return reference.get();
    }
}
