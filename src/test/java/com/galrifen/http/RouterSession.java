/*
 * Turns OkHttpManager's callback API into blocking calls for tests: each request gets a
 * CompletableFuture that the listener completes with either the reply JSON or the OkHttpException,
 * and the caller waits up to WAIT. start must run first in every test, since it restarts the
 * router and replaces the manager singleton. Received collects broadcasts registered through the
 * app's own utility so tests can wait on them.
 */
package com.galrifen.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galrifen.AppHost;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.ConfigureCommand;
import com.galrifen.search.QuantumDevice;
import com.galrifen.search.UPnPDiscovery;
import com.galrifen.service.MyService;
import com.galrifen.thread.scanner.TimerUp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import lib.broadcastreciver.BroadcastReceiverUtils;

/**
 * The app's way to the router for the http/thread tests: the stand-in and the phone on its Wi-Fi,
 * a fresh OkHttpManager told of the network by MyService, discovery and login, then commands
 * through OkHttpManager.configure. Answers come on the app's threads; calls wait for them.
 */
public final class RouterSession {
    /**
     * Milliseconds, 20 s: the bound for every future wait and for AppHost.waitFor; when no
     * callback comes in time, get throws TimeoutException and the test fails.
     */
    public static final long WAIT = 20000;

    private RouterSession() {
    }

    /** Router and phone up, no poll left by an earlier test, a new OkHttpManager (a process-wide singleton). */
    public static void start() throws Exception {
        TimerUp.getInstance().removeScanner(true);
        AppHost.startRouter();
        AppHost.startHost("\"HomeMesh\"");
        // getInstance then release, so the next getInstance, in discover's caller or login, builds
        // the fresh manager.
        OkHttpManager.getInstance();
        OkHttpManager.release();
        Robolectric.setupService(MyService.class).setHasInternet();
    }

    /**
     * Runs discovery again on every call rather than caching, so after a router restart login
     * targets the router now up.
     */
    public static QuantumDevice discover() {
        return UPnPDiscovery.getDiscovery(RuntimeEnvironment.getApplication());
    }

    /** onSuccess's JSON, or the OkHttpException given to onFailure. */
    public static Object login(String password) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        OkHttpManager.getInstance().login(discover(), password, listener(answer));
        return answer.get(WAIT, TimeUnit.MILLISECONDS);
    }

    /** Sends the command and returns the onSuccess JSON; fails on onFailure. */
    public static String call(ConfigureCommand command) throws Exception {
        Object answer = send(command).get(WAIT, TimeUnit.MILLISECONDS);
        // Turns a failure into an AssertionError naming the command and code, for example
        // "SetReserveCommand failed: code 6".
        if (answer instanceof OkHttpException) {
            throw new AssertionError(command.getClass().getSimpleName() + " failed: code " + ((OkHttpException) answer).getCode());
        }
        return (String) answer;
    }

    public static CompletableFuture<Object> send(ConfigureCommand command) {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        OkHttpManager.getInstance().configure(command, listener(answer));
        return answer;
    }

    /**
     * Both outcomes complete the same future, which is why it holds Object; the disconnect
     * callbacks stay empty because those signals are checked through broadcasts.
     */
    private static OkHttpListener listener(CompletableFuture<Object> answer) {
        return new OkHttpListener() {
            @Override
            public void onSuccess(String json) {
                answer.complete(json);
            }

            @Override
            public void onFailure(OkHttpException e) {
                answer.complete(e);
            }

            @Override
            public void onMasterDisconnected() {
            }

            @Override
            public void onSlaveDisconnected() {
            }
        };
    }

    /** The intents of these actions, as a receiver registered the app's way gets them. */
    public static final class Received extends BroadcastReceiver {
        /**
         * Copy-on-write because onReceive may add while a test thread streams the list in got or
         * in its asserts.
         */
        public final List<Intent> intents = new CopyOnWriteArrayList<>();

        /**
         * Registers itself on construction; the caller must unregister it with the same context.
         */
        public Received(Context context, String... actions) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            BroadcastReceiverUtils.registerBroadcastReceiver(context, this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            intents.add(intent);
        }

        public boolean got(String action) {
            // Compares with action.equals so an intent without an action never throws.
            return intents.stream().anyMatch(i -> action.equals(i.getAction()));
        }
    }
}
