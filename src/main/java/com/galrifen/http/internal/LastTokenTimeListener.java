/*
 * Single-method callback, so a lambda can implement it; onFire gets one millisecond timestamp.
 */
package com.galrifen.http.internal;

/**
 * Told the time (System.currentTimeMillis) when the command queue has drained, i.e. when the
 * token was last renewed by a reply.
 */
public interface LastTokenTimeListener {
    void onFire(long timeMillis);
}
