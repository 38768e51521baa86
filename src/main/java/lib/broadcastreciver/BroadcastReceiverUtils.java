/*
 * Static helpers for registering and unregistering on the app's LocalBroadcastManager. A null
 * argument turns either call into a no-op instead of an exception.
 */
package lib.broadcastreciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Registers on LocalBroadcastManager, the channel BroadcastUtils sends on.
 */
public final class BroadcastReceiverUtils {

    private BroadcastReceiverUtils() {
        // Throws even when reached through reflection, which keeps the class static-only.
        throw new UnsupportedOperationException("Don't init me");
    }

    public static void registerBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null || filter == null) {
            return;
        }
        // Receivers registered here hear only broadcasts sent inside this process through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * A null or already unregistered receiver is ignored, so callers may unregister twice.
     */
    public static void unRegisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
