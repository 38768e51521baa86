/*
 * Callback with four outcomes for a request: the reply text, a coded failure, or one of two
 * disconnect notices.
 */
package com.galrifen.http.internal;

/**
 * Answer to a login or configure request. Called on a worker thread. onSuccess gets the whole
 * reply JSON.
 */
public interface OkHttpListener {
    void onSuccess(String json);

    void onFailure(OkHttpException e);

    void onMasterDisconnected();

    void onSlaveDisconnected();
}
