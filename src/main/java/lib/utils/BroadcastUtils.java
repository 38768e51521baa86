/*
 * Fluent sender: onBroadcast() starts a Builder around one Intent, and setAction and the putExtra
 * overloads fill it. Each of them returns the builder for chaining, and broadcast(context) sends
 * the result. putExtra under a repeated key keeps the last value.
 */
package lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts. Sent through LocalBroadcastManager, the same channel
 * BroadcastReceiverUtils registers on, so any Context (activity, view or application) reaches
 * the same receivers.
 */
public final class BroadcastUtils {

    private BroadcastUtils() {
        throw new UnsupportedOperationException("Don't init me");
    }

    /**
     * A new builder per call, so threads sending at the same time never share an Intent.
     */
    public static Builder onBroadcast() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Owned by this builder alone. Calling broadcast again sends the same Intent, including
         * anything added in between.
         */
        private final Intent intent = new Intent();

        private Builder() {
        }

        public Builder setAction(String action) {
            intent.setAction(action);
            return this;
        }

        public Builder putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, Parcelable value) {
            intent.putExtra(key, value);
            return this;
        }

        /**
         * A null context (for example a detached fragment's) sends nothing.
         */
        public void broadcast(Context context) {
            if (context == null) {
                return;
            }
            // LocalBroadcastManager queues the broadcast, and receivers run later on the main
            // thread, not inside this call.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
