/*
 * Keeps one OkHttpClient, built when the enum constant is first created, as the template for every
 * router client; callers never use it directly.
 */
package com.galrifen.http.internal;

import okhttp3.OkHttpClient;

/**
 * Base of every router client. The router presents a self-signed certificate and is reached by its
 * IP address or by a DDNS name, and the certificate names neither, so the host name check accepts
 * the host; whether the certificate is trusted is decided by CustomTrustManager. Each call returns
 * a new Builder that shares one connection pool and dispatcher, so callers can set their own
 * timeouts and socket factory.
 */
public enum Client {
    INSTANCE;

    private final OkHttpClient base = new OkHttpClient.Builder()
            .hostnameVerifier((hostname, session) -> true)
            .build();

    /**
     * Returns a fresh builder each call, so timeouts or a socket factory set by one caller never
     * reach another caller or the shared base.
     */
    public OkHttpClient.Builder getInstance() {
        return base.newBuilder();
    }
}
