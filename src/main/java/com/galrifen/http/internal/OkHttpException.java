/*
 * Checked exception carrying an int code that receivers of OkHttpListener.onFailure switch on;
 * message and cause are optional and may be null.
 */
package com.galrifen.http.internal;

/**
 * Failure reported to OkHttpListener.onFailure. Codes set by OkHttpManager:
 * 0 no device found or no token, 1 login transport failure, 2 login or configure failed (HTTP not
 * 2xx, unreadable login reply, retries used up or unknown result), 4 no internet / interrupted /
 * bad URL, 5 wrong password (login result 2), 6 duplicate IP (configure result 4).
 */
public class OkHttpException extends Exception {
    /**
     * Fixed at construction; there is no setter.
     */
    private final int code;

    public OkHttpException(int code) {
        // The shorter constructors chain to the three-argument one, passing null for whatever they
        // lack.
        this(code, null, null);
    }

    public OkHttpException(int code, Throwable cause) {
        this(code, cause, null);
    }

    public OkHttpException(int code, Throwable cause, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // The code comes first so log lines can be read by it; a missing message or cause prints
        // as "null".
        return "OkHttpException{code=" + code + ", message=" + getMessage() + ", cause=" + getCause() + "}";
    }
}
