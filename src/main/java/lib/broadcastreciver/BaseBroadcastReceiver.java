/*
 * Subclasses implement onReceive and reach their owner through getInstance(), checking it for
 * null.
 */
package lib.broadcastreciver;

import android.content.BroadcastReceiver;

import java.lang.ref.WeakReference;

/**
 * Holds its owner weakly, so a registered receiver does not keep the owner alive.
 * getInstance() returns null once the owner is gone.
 */
public abstract class BaseBroadcastReceiver<T> extends BroadcastReceiver {

    private final WeakReference<T> reference;

    public BaseBroadcastReceiver(T reference) {
        // This weak reference is the only hold on the owner kept here.
        this.reference = new WeakReference<>(reference);
    }

    public T getInstance() {
        return reference.get();
    }
}
