/*
 * Robolectric test support for driving the app against a local RouterStandIn server. A test calls
 * startRouter, then startHost to set the network state and bind the service, then drives
 * activities; createAccountAndLogin chains these through the whole sign-up. waitFor advances the
 * paused main looper in real-time steps and draws resumed windows so animations progress, while
 * texts, withText, shows and screenshot read the screen. State is kept in statics: router holds
 * the last server started, started the last activity controller, and newProcess puts the app's own
 * statics back between tests.
 */
package com.galrifen;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrifen.service.MyService;
import com.humaxdigital.mobile.quantume.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import router.RouterStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric: the router stand-in on this machine, the
 * phone's Wi-Fi joined to its network, bindService handing over the real MyService binder. Then
 * helpers to wait for the app, read the screen and take a screenshot.
 */
public final class AppHost {
    /**
     * Replaced by every startRouter; stopRouter leaves it set.
     */
    private static RouterStandIn.Info router;

    private AppHost() {
    }

    /** Starts the router stand-in from its seed (a fresh state each call). */
    public static RouterStandIn.Info startRouter() throws Exception {
        RouterStandIn.stop();
        // the host names of stubs/router/hosts, pointed at the stand-in's loopback address
        String hosts = new String(Files.readAllBytes(Paths.get("stubs/router/hosts")), StandardCharsets.UTF_8);
        // Writes the file named by jdk.net.hosts.file, which the JDK resolver reads instead of the
        // system hosts file, with each loopback entry pointed at the router.bind address.
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")),
                hosts.replace("127.0.0.1", System.getProperty("router.bind")).getBytes(StandardCharsets.UTF_8));
        // The Info returned here supplies the trust store set next and is also handed to the
        // caller.
        router = RouterStandIn.start(Paths.get("stubs/router/seed.json"), 0, 443, 1900);
        // The JVM reads these properties when its default SSL context is first created, so this
        // must come before the app's first TLS connection.
        System.setProperty("javax.net.ssl.trustStore", router.trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", router.trustStorePassword);
        return router;
    }

    public static void stopRouter() {
        RouterStandIn.stop();
    }

    /** The phone on Wi-Fi (ssid null: on mobile data) and the service bound: what the OS does. */
    public static void startHost(String ssid) throws Exception {
        // Statics are reset before anything else, so nothing from an earlier test leaks into this
        // start.
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null selects mobile data and any other value Wi-Fi; the network is reported connected
        // either way.
        int type = ssid == null ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(ssid != null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The fallback is the string WifiInfo gives for an unknown SSID; a given ssid keeps its
        // own quotes.
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf(wm).setConnectionInfo(info);
        // the system's sticky connectivity broadcast, which a receiver gets when it registers
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // setupService runs the full creation, so the service's receiver registration goes through
        // the deferring override below.
        MyService service = Robolectric.setupService(HostService.class);
        // Any bindService for MyService's component now gets this instance's binder, so activities
        // reach the service set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.onBind(new Intent(app, MyService.class)));
    }

    /** Each test starts as a new app process would: the statics the app keeps, back at their start. */
    public static void newProcess() throws Exception {
        // Reflection clears the singletons so the next getInstance builds them afresh; a renamed
        // field makes getDeclaredField throw NoSuchFieldException.
        setStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        setStatic(com.galrifen.utils.SPJsonUtil.class, "memberBaseInfos", new ArrayList<>());
        setStatic(com.galrifen.data.DeviceInformation.class, "instance", null);
        setStatic(WelcomAvitiy.class, "waitingPage", null);
        setStatic(com.galrifen.menu.home.page.HomePage.class, "addSerial", null);
        // the app's request queue and poll of an earlier start end with that start
        com.galrifen.http.OkHttpManager.getInstance();
        com.galrifen.http.OkHttpManager.release();
        com.galrifen.thread.scanner.TimerUp.getInstance();
        com.galrifen.thread.scanner.TimerUp.release();
        org.robolectric.shadows.ShadowDialog.reset();
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared in c itself; setAccessible opens private
        // ones, and the null target in set works for static fields only.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The OS hands a sticky broadcast to a new receiver through the main thread's queue; Robolectric
     * calls it at once, before onServiceConnected has set the new activity's listener.
     */
    public static class HostService extends MyService {
        @Override
        public Intent registerReceiver(android.content.BroadcastReceiver receiver, android.content.IntentFilter filter) {
            // The real registration is posted to the main queue and runs on a later idle, after
            // onServiceConnected; null is what registerReceiver returns when no sticky intent
            // matches.
            new android.os.Handler(main()).post(() -> super.registerReceiver(receiver, filter));
            return null;
        }
    }

    /** The router's login password in stubs/router/seed.json. */
    public static final String PASSWORD = "Garden2024";

    /**
     * From a fresh start to the main screen as a new user goes: the welcome screen, create nickname,
     * create password (discovery and login), account created, main screen.
     */
    public static MainActivity createAccountAndLogin(String nick) throws Exception {
        startRouter();
        startHost("\"HomeMesh\"");
        // setup takes the activity through create, start, postCreate, resume and making it
        // visible.
        ActivityController<WelcomAvitiy> controller = Robolectric.buildActivity(WelcomAvitiy.class).setup();
        WelcomAvitiy welcome = controller.get();
        idle(300);
        welcome.findViewById(R.id.login_layout).performClick();
        idle(300);
        ((android.widget.EditText) welcome.findViewById(R.id.nick_edittext)).setText(nick);
        welcome.findViewById(R.id.creat_name_next).performClick();
        idle(300);
        ((android.widget.EditText) welcome.findViewById(R.id.creat_pwd)).setText(PASSWORD);
        welcome.findViewById(R.id.creat_pwd_next).performClick();
        // This step waits on the server, so it gets up to 20 s; on timeout the visible texts go
        // into the error to show where the flow stopped.
        if (!waitFor(() -> welcome.findViewById(R.id.creat_done_next) != null, 20000)) {
            throw new AssertionError("no account-created page: " + texts(welcome.getWindow().getDecorView()));
        }
        welcome.findViewById(R.id.creat_done_next).performClick();
        // The result is not checked; next destroys the controller only if the activity did finish.
        waitFor(welcome::isFinishing, 5000);
        return next(controller, MainActivity.class);
    }

    /** The controller of the activity next() started last: a test leaves the app and comes back with it. */
    public static ActivityController<? extends Activity> started;

    /** What the system does when an activity starts another and finishes: the next one's start. */
    public static <T extends Activity> T next(ActivityController<? extends Activity> controller, Class<T> type) {
        // Takes the intent the activity started, which Robolectric records instead of launching.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (controller.get().isFinishing()) {
            // Like the system tearing down a finished activity, so its onDestroy runs before the
            // next one starts.
            controller.pause().stop().destroy();
        }
        started = Robolectric.buildActivity(type, next).setup();
        T activity = type.cast(started.get());
        // The new activity gets two seconds of looper work after setup before the caller sees it.
        idle(2000);
        return activity;
    }

    /** The document a WebView shows: text given to loadData (not in base64) is read as a URL's, up to a '#', %xx decoded. */
    public static String document(WebView web) {
        // A loadDataWithBaseURL page wins whenever one exists, even if loadData came later.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        if (page != null) {
            return page.data;
        }
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // The limit 2 split keeps the part before the first '#'; e.g. a%20b#x gives a b.
        return data == null ? null : Uri.decode(data.data.split("#", 2)[0]);
    }

    /** Runs the main looper until the condition holds, as the app's threads answer. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, so the wait lasts about millis real milliseconds
        // whatever the app posts.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // the main looper's clock goes on with the real one, so delayed messages come due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Drawing after each run lets animations started by that work take their next frame.
            drawScreens();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Real time for the app's background threads to answer before the looper runs
                // again.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
            // the paused looper's clock moves only when told: keep it going with the real time
            shadowOf(main()).idleFor(java.time.Duration.ofMillis(50));
        }
        // One last run and check after the deadline, so a condition met by the final queued work
        // still counts.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Draws the resumed activities as the screen does each frame: view animations advance only when drawn. */
    private static void drawScreens() {
        for (Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            View root = a.getWindow().getDecorView();
            // Skipped before the first layout, as Bitmap.createBitmap throws for a zero width or
            // height.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    public static void idle(long millis) {
        // A condition that never holds turns waitFor into a plain wait of millis with the looper
        // running.
        waitFor(() -> false, millis);
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view ends the walk for its subtree, even for children that are visible
        // themselves.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; e.g. an EditText showing only its hint adds nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first text view under v that shows exactly this text; shownOnly passes over hidden views. */
    public static TextView withText(View v, String text, boolean shownOnly) {
        if (shownOnly && v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the whole text, so Save does not match Save all; the first match
        // in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean shows(Activity a, String text) {
        // Unlike withText this is a substring match, e.g. Home matches Home network.
        return texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    public static void screenshot(Activity a, String file) throws Exception {
        View root = a.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, so a screenshot before layout gives a blank
        // image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Looper main() {
        return Looper.getMainLooper();
    }
}
