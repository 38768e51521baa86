/*
 * Exercises OkHttpManager's command queue and TimerUp's repeated poll against RouterStandIn
 * through RouterSession: setUp starts a session and logs in, and tearDown removes the scanner and
 * stops the router. The tests send commands, then wait on futures, latches or blocking queues for
 * replies that arrive on other threads, each bounded by RouterSession.WAIT. The token listener
 * serves as the sign that the queue has handled a request, even when the reply reaches no other
 * listener.
 */
package com.galrifen.thread;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrifen.AppHost;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.RouterSession;
import com.galrifen.http.module.system.GetSystemInfoCommand;
import com.galrifen.http.module.wifi.GetWiFiCommand;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.thread.scanner.TimerUp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import router.RouterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task/callback path of the thread manager as the app uses it: OkHttpManager's command queue
 * on QueueUp, and TimerUp's poll, against the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest {

    @Before
    public void setUp() throws Exception {
        RouterSession.start();
        RouterSession.login(AppHost.PASSWORD);
    }

    @After
    public void tearDown() {
        // Ends the poll that the scanner tests start, before the router goes away.
        TimerUp.getInstance().removeScanner(true);
        AppHost.stopRouter();
    }

    @Test
    public void queuedCommandsEachGetTheirReplyWithTheRenewedTokenAndTheDrainIsReported() throws Exception {
        CountDownLatch drained = new CountDownLatch(1);
        // The latch opens on the first call to the token listener, which the test expects once the
        // queue has drained.
        OkHttpManager.getInstance().setTokenListener(time -> drained.countDown());
        List<CompletableFuture<Object>> answers = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // the router takes each token once: every command needs the one of the reply before
            answers.add(RouterSession.send(i % 2 == 0 ? new GetWiFiCommand() : new GetSystemInfoCommand()));
        }
        for (CompletableFuture<Object> answer : answers) {
            // A get that times out throws; otherwise the reply itself is the failure message, so a
            // wrong reply shows what came back.
            assertTrue(String.valueOf(answer.get(RouterSession.WAIT, TimeUnit.MILLISECONDS)),
                    answer.get() instanceof String);
        }
        assertTrue(drained.await(RouterSession.WAIT, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aCommandWhoseRunFailsDoesNotStopTheQueue() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Listens for the app's no-internet broadcast, which the failing run must send.
        RouterSession.Received received = new RouterSession.Received(activity, "com.galrifen.nointernet");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // The port is kept so the router can be started again where the app expects it.
        int port = RouterSession.discover().getPort();
        // the Wi-Fi drops and the router is gone: the run throws on the queue's thread
        RouterStandIn.stop();
        shadowOf(cm).setActiveNetworkInfo(null);
        RouterSession.send(new GetWiFiCommand());
        assertTrue(AppHost.waitFor(() -> received.got("com.galrifen.nointernet"), RouterSession.WAIT));
        // back again: the next login and command run
        shadowOf(cm).setActiveNetworkInfo(wifi);
        RouterStandIn.start(Paths.get("stubs/router/seed.json"), port, -1, 1900);
        RouterSession.login(AppHost.PASSWORD);
        // A readable Wi-Fi reply after the new login shows the queue still runs commands after the
        // one that threw.
        assertNotNull(JsonHelper.parseJson(RouterSession.call(new GetWiFiCommand()), WiFIData.class).strSsid);
    }

    @Test
    public void eachPollOfTheScannerDeliversItsOwnReply() throws Exception {
        BlockingQueue<String> scans = new LinkedBlockingQueue<>();
        List<Class> commands = new ArrayList<>();
        TimerUp.getInstance().setScannerListener(new GetWiFiCommand(), (data, command) -> {
            commands.add(command);
            scans.add(data);
        }, 0);
        // The first poll runs at once, and its reply must come within WAIT.
        String first = scans.poll(RouterSession.WAIT, TimeUnit.MILLISECONDS);
        assertEquals("HomeMesh", JsonHelper.parseJson(first, WiFIData.class).strSsid);
        assertEquals(GetWiFiCommand.class, commands.get(0));
        RouterStandIn.update(s -> s.getAsJsonObject("wifi").addProperty("strSsid", "Renamed"));
        // the next poll comes 10 s later and must show the router as it is then
        String second = scans.poll(10000 + RouterSession.WAIT, TimeUnit.MILLISECONDS);
        // Null here would mean no second poll came within the interval and the wait.
        assertNotNull(second);
        assertEquals("Renamed", JsonHelper.parseJson(second, WiFIData.class).strSsid);
    }

    @Test
    public void aPollThatFailsReportsNothing() throws Exception {
        BlockingQueue<String> scans = new LinkedBlockingQueue<>();
        TimerUp.getInstance().setScannerListener(new GetWiFiCommand(), (data, command) -> scans.add(data), 0);
        assertNotNull(scans.poll(RouterSession.WAIT, TimeUnit.MILLISECONDS));
        // the next poll gets HTTP 500: the Wi-Fi part of the router breaks
        CountDownLatch polled = new CountDownLatch(1);
        // The token listener shows that the failing poll was made, even though it delivers
        // nothing.
        OkHttpManager.getInstance().setTokenListener(time -> polled.countDown());
        RouterStandIn.update(s -> s.remove("wifi"));
        assertTrue(polled.await(10000 + RouterSession.WAIT, TimeUnit.MILLISECONDS));
        // Nothing may reach the scanner listener for 2 s after the failed poll.
        assertNull(scans.poll(2000, TimeUnit.MILLISECONDS));
    }
}
