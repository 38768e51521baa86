/*
 * Base of every router request. A subclass passes its command name to the constructor and adds its
 * own fields; the sender sets the token and the client, then posts json(), and bumps the count on
 * each retry after a timeout.
 */
package com.galrifen.http.module;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

/**
 * A request to the router. JSON convention: the body posted to /Configure is the Gson form of the
 * command object, {"cmd": the Definitions.Command value, "token": the session token, then each
 * field of the subclass under its Java field name}; the client and the retry count are transient
 * and never sent. Every reply is one JSON object carrying "result" (0 ok, 2 failure or unknown
 * token, 3 token expired, 4 duplicate IP), "token" (the renewed token), "internet_disconnected"
 * and "slave_disconnected" (0/1) beside the data fields of the page's json class.
 * Commands are map keys in OkHttpManager's queue and are re-sent as the same object by TimerUp,
 * so equality is identity.
 */
public abstract class ConfigureCommand {
    /**
     * Gson leaves transient fields out by default, which keeps client and count out of the body.
     */
    private static final Gson GSON = new Gson();

    private final String cmd;
    /**
     * Null until setToken; Gson omits null fields by default, so a command whose token was never
     * set sends no "token" key at all.
     */
    private String token;
    private transient OkHttpClient client;
    /**
     * Starts at 0 and only ever grows; nothing here resets it.
     */
    private transient int count;

    protected ConfigureCommand(String cmd) {
        this.cmd = cmd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /** Retries used so far by OkHttpManager after a timeout. */
    public int getCount() {
        return count;
    }

    public void setCountIncrement() {
        count++;
    }

    public String json() {
        // toJson(Object) serializes the runtime class, so the fields of the subclass and of this
        // base both end up in one object.
        return GSON.toJson(this);
    }

    @Override
    public final boolean equals(Object o) {
        // Identity equality keeps two commands with identical fields as separate queue entries;
        // final so no subclass can change it.
        return this == o;
    }

    @Override
    public final int hashCode() {
        // Agrees with equals; because the token is set after a command may already be a map key, a
        // hash built from fields would shift and lose the entry.
        return System.identityHashCode(this);
    }
}
