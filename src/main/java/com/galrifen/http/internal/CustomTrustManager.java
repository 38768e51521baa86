/*
 * Implements the three X509TrustManager methods: both check methods return without throwing for
 * any chain and auth type, and the issuer list is empty.
 */
package com.galrifen.http.internal;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts the router's self-signed certificate: the router makes its own certificate, so there is
 * no issuer to check it against.
 */
public class CustomTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // A new zero-length array on every call.
        return new X509Certificate[0];
    }
}
