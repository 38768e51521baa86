/*
 * Shared helpers for the welcome-area tests. started records every activity controller built, so
 * endProcess can end them newest first, as when the process ends. Several helpers reach into
 * private fields of RouterStandIn by reflection to change how the running router answers during a
 * test. next copies the OS's order for a screen change, and the UI helpers tap or type and then
 * idle briefly so posted work runs.
 */
package com.galrifen.welcome;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrifen.AppHost;
import com.galrifen.MainActivity;
import com.galrifen.WelcomAvitiy;
import com.humaxdigital.mobile.quantume.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import router.RouterStandIn;

import static org.robolectric.Shadows.shadowOf;

/** What the welcome-area tests share: a new process, taps, typing, the page on top, dialogs. */
final class WelcomeHost {
    static final String SERIAL = "E10A7K2301557";
    /**
     * Every controller built by startWelcome or next, oldest first; endProcess walks it backwards
     * and then clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private WelcomeHost() {
    }

    /** The end of the process: the activities still running are stopped and destroyed. */
    static void endProcess() {
        // Newest first, the way a back stack ends from the top.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            if (!c.get().isDestroyed()) {
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already paused or stopped
                }
            }
        }
        started.clear();
    }

    /** The router stops answering discovery (the phone is away from home); HTTPS still answers. */
    static void silenceDiscovery() throws Exception {
        ((java.net.DatagramSocket) field("ssdp").get(field("running").get(null))).close();
    }

    /**
     * The router from now on: ends a session unused for longer than idleMillis (result 3), or, with
     * forget, keeps no session at all (result 2 for every token).
     */
    static void routerSessions(long idleMillis, boolean forget) throws Exception {
        // The router instance is the static field running; its monitor is held while both fields
        // change.
        Object router = field("running").get(null);
        synchronized (router) {
            field("tokenIdleMillis").setLong(router, idleMillis);
            if (forget) {
                // A map whose put stores nothing and returns null, so no token ever becomes known
                // and every request gets result 2.
                field("tokens").set(router, new java.util.HashMap<String, Long>() {
                    @Override
                    public Long put(String token, Long lastUse) {
                        return null;
                    }
                });
            }
        }
    }

    /** The legal-document server from now on answers every request with this body (status 200). */
    @SuppressWarnings("unchecked")
    static void docServerAnswers(String body) throws Exception {
        // The server on port 443 from the router's servers map.
        com.sun.net.httpserver.HttpServer pages = ((java.util.Map<Integer, com.sun.net.httpserver.HttpServer>)
                field("servers").get(field("running").get(null))).get(443);
        // The old context is removed first because HttpServer throws when a second context is
        // created for a path it already has.
        pages.removeContext("/");
        pages.createContext("/", ex -> {
            byte[] data = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which differs from the string length for
            // non-ASCII bodies.
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
    }

    /**
     * Looks up a private field of RouterStandIn by name and makes it accessible; a name that does
     * not exist throws.
     */
    private static Field field(String name) throws Exception {
        Field f = RouterStandIn.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static ActivityController<WelcomAvitiy> startWelcome() {
        ActivityController<WelcomAvitiy> c = Robolectric.buildActivity(WelcomAvitiy.class).setup();
        started.add(c);
        // The idle lets the work posted during startup run before the test taps.
        AppHost.idle(300);
        return c;
    }

    /** The next activity's controller, after the system has stopped the finishing one. */
    static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> c, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call for the same start finds
        // none and throws.
        Intent intent = shadowOf(c.get()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + c.get());
        }
        // as the OS orders it: the old screen pauses, the new one starts, then the old one stops; the
        // phone posts the sticky connectivity broadcast to a new receiver through the main thread,
        // after onServiceConnected has set the new screen's listener; Robolectric hands it over at once
        boolean finishing = c.get().isFinishing();
        c.pause();
        Application app = RuntimeEnvironment.getApplication();
        // Removing the sticky broadcast keeps the new screen from getting it during setup; it is
        // sent again after setup so that it arrives once the listener is set.
        app.removeStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<T> n = Robolectric.buildActivity(type, intent).setup();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        c.stop();
        // Only a finishing screen is destroyed; one that is not finishing stays stopped, as on the
        // back stack, until endProcess.
        if (finishing) {
            c.destroy();
        }
        started.add(n);
        AppHost.idle(1500);
        return n;
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle(200);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        AppHost.idle(100);
    }

    static View top(WelcomAvitiy w) {
        return ((ViewFlipper) w.findViewById(R.id.wel_frame)).getCurrentView();
    }

    static boolean visible(Activity a, int id) {
        View v = a.findViewById(id);
        // isShown also requires every parent to be visible, so a page hidden under the flipper
        // counts as not visible.
        return v != null && v.isShown();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps a link of a text view as LinkMovementMethod does: select its text, then click. */
    static void tapLink(TextView tv, String linkText) {
        Spannable text = (Spannable) tv.getText();
        // The link is matched by the exact text it covers, and the first match is tapped.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            if (text.subSequence(start, end).toString().equals(linkText)) {
                Selection.setSelection(text, start, end);
                span.onClick(tv);
                AppHost.idle(300);
                return;
            }
        }
        throw new AssertionError("no link " + linkText + " in " + text);
    }

    /** The dialog showing now with its message, or null. */
    static Dialog dialogWith(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it must also be showing.
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView msg = d.findViewById(R.id.yesno_msg);
        // Only the latest dialog is checked; one without a yesno_msg view, or with another
        // message, also gives null.
        return msg != null && msg.getText().toString().contains(message) ? d : null;
    }

    /** From the welcome screen of a new user to the account-created page. */
    static void createAccount(WelcomAvitiy w, String nick) {
        tap(w, R.id.login_layout);
        type(w, R.id.nick_edittext, nick);
        tap(w, R.id.creat_name_next);
        type(w, R.id.creat_pwd, AppHost.PASSWORD);
        tap(w, R.id.creat_pwd_next);
        // The account-created page appears only after the router answers, hence 20 s; a failure
        // lists the screen's texts.
        if (!AppHost.waitFor(() -> w.findViewById(R.id.creat_done_next) != null, 20000)) {
            throw new AssertionError("no account-created page: " + AppHost.texts(w.getWindow().getDecorView()));
        }
    }

    /** A new user all the way to the main screen; returns its controller. */
    static ActivityController<MainActivity> toMain(String nick) {
        ActivityController<WelcomAvitiy> c = startWelcome();
        createAccount(c.get(), nick);
        tap(c.get(), R.id.creat_done_next);
        return next(c, MainActivity.class);
    }

    /** Logout as the user does it: the side menu's last entry, then yes. */
    static ActivityController<WelcomAvitiy> logout(ActivityController<MainActivity> main) {
        MainActivity m = main.get();
        // The entry is found by its shown text.
        AppHost.withText(m.getWindow().getDecorView(), str(R.string.reside_menu_logout), false).performClick();
        AppHost.idle(300);
        Dialog d = dialogWith(str(R.string.want_logout));
        if (d == null) {
            throw new AssertionError("no logout question");
        }
        d.findViewById(R.id.ok).performClick();
        AppHost.idle(300);
        // Confirming the logout leads to WelcomAvitiy, and that screen change goes through next.
        return next(main, WelcomAvitiy.class);
    }
}
