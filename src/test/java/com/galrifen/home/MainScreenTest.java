/*
 * Robolectric tests that run the whole app, from login onward, against the router state held by
 * RouterStandIn, using the HomeScreen helpers. setUp logs a new user in and waits for the Home
 * map, and tearDown stops the router after every test. Each test changes the router's state, its
 * handlers or whether it answers, then taps through the UI. It then polls with until until the
 * screen, a dialog, a toast or the router state shows the expected result.
 */
package com.galrifen.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrifen.AppHost;
import com.galrifen.menu.home.page.HomePage;
import com.galrifen.menu.home.page.PersonalPage;
import com.galrifen.menu.home.page.ThingsPage;
import com.galrifen.menu.wifi.page.WiFiPage;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import router.RouterStandIn;

import static com.galrifen.home.HomeScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the main screen's shared parts, each from a new user's start against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        AppHost.stopRouter();
    }

    /**
     * Opens a tab through the left menu by its entry text, then waits until the pager is at index
     * and the waiting overlay is gone. This way later taps reach the new tab's loaded page.
     */
    private static void openTab(String entry, int index) {
        tap(R.id.title_menu_left);
        tapText(entry);
        assertTrue(until(() -> pager().getCurrentItem() == index && !shows("Please wait")));
    }

    private static void installApp(String pkg) {
        // Registers an app that answers ACTION_SEND for text/plain in Robolectric's package
        // manager, so the app's share code finds it when it resolves that intent. The activity
        // name is the package plus .Share.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, info);
    }

    /** Job 9: invite a guest: the chooser carries the guest Wi-Fi; with no fitting app, the message. */
    @Test
    public void inviteGuest() {
        openTab("Wi-Fi", 2);
        assertTrue(until(() -> page() instanceof WiFiPage && shows("HomeMesh-Guest")));
        installApp("com.example.notes");   // offered by no rule; the phone has no default SMS app
        tap(R.id.wifi_come_message);
        // With only an app that no rule offers, the tap ends in this toast and no activity is
        // started.
        assertEquals("No app to share.", ShadowToast.getTextOfLatestToast());
        installApp("com.google.android.gm");
        tap(R.id.wifi_come_message);
        // getNextStartedActivity takes the next started intent in order. This only reads the
        // chooser because the first tap started nothing.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and that intent is pinned to
        // the mail app's package.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("HomeMesh-Guest") && text.contains("welcome2024"));
    }

    /** Job 11: the waiting overlay while a request runs; a router that stops answering: abnormal connection. */
    @Test
    public void waitingOverlayThenAbnormalConnection() {
        // The router is stopped before the tap, so the range request gets no answer: first the
        // overlay shows, then the error dialog.
        AppHost.stopRouter();
        tap(R.id.thing_range);
        assertTrue("waiting overlay", until(() -> shows("Please wait")));
        assertTrue(until(() -> dialog() != null));
        // no DDNS: a router that stops answering reads as no internet on the phone's side
        assertTrue(dialogText(), dialogText().startsWith("Connection problem|"));
        press(R.id.ok);
        assertTrue(until(() -> dialog() == null));
    }

    /** Job 11: a command the router does not know: the unknown-error dialog. */
    @Test
    public void unknownErrorDialog() throws Exception {
        // Reaches the private static running instance and its handlers map through reflection.
        // Removing the entry leaves the router with no handler for get_connected_list, which the
        // range tap relies on.
        java.lang.reflect.Field running = RouterStandIn.class.getDeclaredField("running");
        running.setAccessible(true);
        java.lang.reflect.Field handlers = RouterStandIn.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((Map<?, ?>) handlers.get(running.get(null))).remove("get_connected_list");   // older firmware
        tap(R.id.thing_range);
        assertTrue(until(() -> dialog() != null));
        // Both checks are loose: the dialog text only has to contain a capital E and the word
        // error in any case.
        assertTrue(dialogText(), dialogText().contains("E"));
        assertTrue(dialogText(), dialogText().toLowerCase().contains("error"));
    }

    /** Job 12: after another language is chosen in System, the menu and tabs are in it. */
    @Test
    public void languageChangeRebuildsMenuAndTabs() {
        openTab("System", 7);
        tap(R.id.system_language_layout_root);
        assertTrue(until(() -> page().findViewById(R.id.language_korean_root) != null));
        tap(R.id.language_korean_root);
        // Gives the language switch time to rebuild the views before the next tap looks for the
        // title button.
        AppHost.idle(2000);
        tap(R.id.title_menu_left);   // System's left button: Home
        // Korean text on page 0 shows that Home was rebuilt in the new language. The next tap
        // opens the menu, whose entries are then checked too.
        assertTrue(until(() -> pager().getCurrentItem() == 0 && shows("인터넷")));
        tap(R.id.title_menu_left);
        assertTrue(screen(), until(() -> shows("홈")));
    }

    /** Job 3 after time away: the 10 s poll is the visible Home map's, not that of a tab seen before. */
    @Test
    public void pollFollowsTheVisibleTabAfterReturn() {
        openTab("System", 7);
        tap(R.id.title_menu_left);   // System's left button: Home
        assertTrue(until(() -> pager().getCurrentItem() == 0 && page() instanceof HomePage));
        // Drives the started activity through pause and stop and back through restart and resume,
        // like leaving the app and returning to it.
        AppHost.started.pause().stop();
        AppHost.started.restart().resume();
        // The first slave turns to connectStatus 2 only after the return, so just a poll running
        // after resume can bring Offline onto card 1.
        RouterStandIn.update(s -> s.getAsJsonArray("slaver").get(0).getAsJsonObject().addProperty("connectStatus", 2));
        // The limit is longer than until's 15000, which leaves room for more than one 10 s poll
        // after the change.
        assertTrue(AppHost.waitFor(() -> texts(card(1)).contains("Offline"), 25000));
    }

    /** Job 10: a reply telling of a lost extender shows its banner; closed, it stays closed while still lost. */
    @Test
    public void lostExtenderBanner() {
        // Taken once from the activity; the same view is checked again after the map reloads.
        View tip = main.findViewById(R.id.wifi_tip);
        // Slave index 1 appears as card 2, after the master and slave 0.
        RouterStandIn.update(s -> s.getAsJsonArray("slaver").get(1).getAsJsonObject().addProperty("connectStatus", 2));
        tap(R.id.thing_range);
        assertTrue(until(() -> tip.getVisibility() == View.VISIBLE && shows("An extender has lost its connection")));
        assertTrue("drawn over the card", tip.getZ() > main.findViewById(R.id.main_root).getZ());
        // Closes the banner directly while the router still reports slave 1 as lost.
        main.findViewById(R.id.close_pwd_tip).performClick();
        tap(R.id.title_menu_left);   // back to the map, which reloads
        assertTrue(until(() -> texts(card(2)).contains("Offline")));
        // Offline on card 2 proves the reload read the lost state, yet the closed banner must stay
        // GONE.
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** Job 7 from the Parental tab: the reserve button sets and then releases the reservation. */
    @Test
    public void reserveToggleFromParental() {
        openTab("Parental control", 4);
        RecyclerView rules = null;
        // The first visible list on the Parental page must have laid-out rows before its first row
        // is opened.
        assertTrue(until(() -> firstList(page()) != null && firstList(page()).getChildCount() > 0));
        rules = firstList(page());
        rules.getChildAt(0).performClick();
        // A non-empty IP text marks the device page as filled, so the MAC read next belongs to
        // that device.
        assertTrue(until(() -> page() instanceof PersonalPage && !shows("Please wait")
                && ((android.widget.TextView) page().findViewById(R.id.home_personal_ip_txt)).getText().length() > 0));
        String mac = ((android.widget.TextView) page().findViewById(R.id.home_personal_mac_txt)).getText().toString();
        // The router's reservedIP before any change. The first confirmed press must move it away
        // from this value and the second must bring it back.
        String before = clientByMac(mac);
        tap(R.id.personal_menu_reserve);
        press(R.id.ok);
        assertTrue(until(() -> !clientByMac(mac).equals(before)));
        tap(R.id.personal_menu_reserve);
        press(R.id.ok);
        assertTrue(until(() -> clientByMac(mac).equals(before)));
    }

    /**
     * Depth-first search that checks a view before its children and returns the first visible
     * RecyclerView. A hidden RecyclerView is skipped, but its children are still searched.
     */
    private static RecyclerView firstList(View v) {
        if (v instanceof RecyclerView && v.getVisibility() == View.VISIBLE) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = firstList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static String clientByMac(String mac) {
        for (com.google.gson.JsonElement c : RouterStandIn.state().getAsJsonArray("clients")) {
            // Case is ignored, so the MAC shown on screen matches the router state in either case.
            // An unknown MAC gives "?" rather than null, so the equals calls in the waits never
            // meet null.
            if (c.getAsJsonObject().get("mac").getAsString().equalsIgnoreCase(mac)) {
                return c.getAsJsonObject().get("reservedIP").getAsString();
            }
        }
        return "?";
    }
}
